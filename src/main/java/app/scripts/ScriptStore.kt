package app.scripts

import android.content.Context
import com.vffin.browsershell.BuildConfig
import java.io.File
import java.security.MessageDigest
import kotlinx.serialization.json.Json

/**
 * The page scripts on this device: the bundled copy of every known script (version [bundled],
 * source read by [readBundled]), the set applied from the last accepted manifest (active.json) and
 * the state of the last update check (check.json). Downloaded bodies wait in staged/ under their
 * sha256 until a manifest naming them is applied.
 */
class ScriptStore(
    private val dir: File,
    private val bundled: Map<String, Int>,
    private val readBundled: (String) -> String?,
    private val appVersion: String = BuildConfig.VERSION_NAME,
) {
    constructor(context: Context) : this(
        File(context.filesDir, "page-scripts"),
        ScriptStore.KNOWN_SCRIPTS,
        { id -> try { context.assets.open("scripts/$id.js").bufferedReader().use { it.readText() } } catch (e: java.io.IOException) { null } },
    )

    private val json = Json { ignoreUnknownKeys = true }
    private val activeFile = File(dir, "active.json")
    private val checkFile = File(dir, "check.json")
    private val stagedDir = File(dir, "staged")

    /** The applied manifest set; its seq is the replay floor for the next manifest. */
    @Volatile
    var manifestState: ActiveScripts = read(activeFile, ActiveScriptsSerializer) ?: ActiveScripts()
        private set

    @Volatile
    private var check: ScriptCheck = read(checkFile, ScriptCheckSerializer) ?: ScriptCheck()

    /** Installed version of every known script (the bundled one until a manifest replaced it). */
    val versions: Map<String, Int>
        get() = bundled.mapValues { (id, version) -> manifestState.scripts[id]?.entry?.version ?: version }

    /** The source to inject for script [id]: the applied download, else the bundled copy. */
    fun resolve(id: String): String? = manifestState.scripts[id]?.source ?: readBundled(id)

    /** (etag, time of the last check); a check made by another app version counts as none. */
    fun current(): Pair<String?, Long> {
        val last = check
        return if (last.appVersion == appVersion) last.etag to last.checkedAt else null to 0L
    }

    fun recordCheck(time: Long, etag: String?) {
        check = ScriptCheck(etag, time, appVersion)
        write(checkFile, json.encodeToString(ScriptCheckSerializer, check))
    }

    /** Whether this app version lies within the entry's min/max app versions. */
    fun isCompatible(entry: ScriptEntry): Boolean {
        val min = entry.minAppVersion
        val max = entry.maxAppVersion
        return (min == null || compareVersions(appVersion, min) >= 0) &&
            (max == null || compareVersions(appVersion, max) <= 0)
    }

    /** A body for [entry] already downloaded (staged) or applied, checked against its digest. */
    fun loadCached(id: String, entry: ScriptEntry): CachedScript? {
        manifestState.scripts[id]?.takeIf { it.entry.sha256.equals(entry.sha256, true) }?.let { return CachedScript(entry, it.source) }
        val file = File(stagedDir, entry.sha256.lowercase() + ".js")
        if (!file.isFile) return null
        val bytes = file.readBytes()
        return if (matches(entry, bytes)) CachedScript(entry, String(bytes, Charsets.UTF_8)) else null.also { file.delete() }
    }

    /** Stages a downloaded body; false when its size or sha256 differs from the entry. */
    fun install(id: String, entry: ScriptEntry, bytes: ByteArray): Boolean {
        if (!matches(entry, bytes)) return false
        stagedDir.mkdirs()
        write(File(stagedDir, entry.sha256.lowercase() + ".js"), bytes)
        return true
    }

    /**
     * Makes the verified manifest the applied set: every known, compatible script it lists with a
     * newer version takes its staged body; the others keep what they have. Nothing changes (false)
     * when such a body is missing, so the manifest is tried again in full.
     */
    fun apply(verified: VerifiedManifest): Boolean = synchronized(this) {
        val payload = verified.payload
        val installed = versions
        val scripts = LinkedHashMap<String?, CachedScript?>(manifestState.scripts)
        for ((id, version) in installed) {
            val entry = payload.scripts[id] ?: continue
            if (!isCompatible(entry) || entry.version <= version) continue
            scripts[id] = loadCached(id, entry) ?: return false
        }
        val next = ActiveScripts(payload.seq, verified.keyId, scripts)
        write(activeFile, json.encodeToString(ActiveScriptsSerializer, next))
        manifestState = next
        stagedDir.listFiles()?.forEach { it.delete() }
        true
    }

    private fun matches(entry: ScriptEntry, bytes: ByteArray): Boolean {
        if (entry.size >= 0 && entry.size != bytes.size) return false
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        return digest.equals(entry.sha256, ignoreCase = true)
    }

    private fun <T> read(file: File, serializer: kotlinx.serialization.KSerializer<T>): T? =
        runCatching { json.decodeFromString(serializer, file.readText()) }.getOrNull()

    private fun write(file: File, text: String) = write(file, text.toByteArray())

    /** Written to a temporary file and renamed, so a crash never leaves half a file. */
    private fun write(file: File, bytes: ByteArray) {
        file.parentFile?.mkdirs()
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeBytes(bytes)
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }

    companion object {
        /** The page scripts the app injects, with the version of their bundled copy. */
        val KNOWN_SCRIPTS: Map<String, Int> = linkedMapOf(
            "calibration-probe" to 0,
            "subframe-scan" to 0,
            "ozon-collector" to 0,
            // NavigationEntry: the Wildberries orders capture and the order scan of the other markets.
            "order-capture-wildberries" to 0,
            "order-scan-ozon" to 0,
            "order-scan-market" to 0,
            "order-scan-lamoda" to 0,
            // TabScriptInjector: one purchase scan per rule (the market without its TLD, or "acquirer").
            "purchase-scan-wildberries" to 0,
            "purchase-scan-ozon" to 0,
            "purchase-scan-market" to 0,
            "purchase-scan-aliexpress" to 0,
            "purchase-scan-avito" to 0,
            "purchase-scan-lamoda" to 0,
            "purchase-scan-acquirer" to 0,
        )

        /** Dotted numeric versions, part by part ("1.10" > "1.9"); a missing part counts as 0. */
        fun compareVersions(a: String, b: String): Int {
            val left = a.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            val right = b.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(left.size, right.size)) {
                val c = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
