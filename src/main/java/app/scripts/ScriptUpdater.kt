package app.scripts

import android.content.Context
import android.util.Log
import app.network.ApiClient
import com.vffin.browsershell.R
import java.io.IOException
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Fetches the signed script manifest and the script bodies from the backend (/v1/scripts/...,
 * through [api]'s request rules) for [store]; manifests are trusted only when signed by a key of
 * [publicKeys] (key id to base64 of the raw Ed25519 public key).
 */
class ScriptUpdater(
    val store: ScriptStore,
    private val api: ApiClient,
    val publicKeys: Map<String, String>,
    val clock: () -> Long = System::currentTimeMillis,
    private val reporter: (String) -> Unit = { reason -> Log.w("ScriptUpdater", reason) },
) {
    constructor(context: Context, store: ScriptStore, api: ApiClient) : this(store, api, trustedKeys(context))

    val client: OkHttpClient get() = api.httpClient

    val baseUrl: String get() = api.baseUrl.toString()

    val json = Json { ignoreUnknownKeys = true }

    /** Failure reasons already reported since the last applied manifest. */
    val reportedErrors: MutableSet<String> = mutableSetOf()

    /** GET of the manifest ("manifest", conditional on [etag]) or of script [name]. */
    fun buildRequest(name: String, etag: String? = null): Request {
        val path = if (name == "manifest") "/v1/scripts/manifest" else "/v1/scripts/$name"
        val builder = api.buildRequest(path, "GET", null).newBuilder()
        if (etag != null) builder.header("If-None-Match", etag)
        return builder.build()
    }

    /** The body, refused past [MAX_BODY] bytes. */
    fun readBody(response: Response): ByteArray {
        val body = response.body ?: throw IOException("empty body")
        if (body.contentLength() > MAX_BODY) throw IOException("body too large")
        val bytes = body.bytes()
        if (bytes.size > MAX_BODY) throw IOException("body too large")
        return bytes
    }

    fun report(reason: String) = reporter(reason)

    companion object {
        const val MAX_BODY = 2 * 1024 * 1024

        /** The system property that overrides the trusted keys resource (same format). */
        const val KEYS_PROPERTY = "browsershell.scriptKeys"

        /**
         * The trusted manifest keys, from the setting "keyId=base64Key" pairs separated by ';' or
         * ',': the system property [KEYS_PROPERTY] when set, else the string resource
         * script_trusted_keys (empty: no manifest is trusted).
         */
        fun trustedKeys(context: Context): Map<String, String> {
            val setting = System.getProperty(KEYS_PROPERTY)
                ?: runCatching { context.getString(R.string.script_trusted_keys) }.getOrNull()
            return parseKeys(setting.orEmpty())
        }

        fun parseKeys(setting: String): Map<String, String> =
            setting.split(';', ',', '\n').mapNotNull { pair ->
                val at = pair.indexOf('=')
                if (at <= 0) null else pair.substring(0, at).trim() to pair.substring(at + 1).trim()
            }.filter { it.first.isNotEmpty() && it.second.isNotEmpty() }.toMap()
    }
}
