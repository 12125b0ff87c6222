/*
 * Runs the page-script update against a StandInServer on a local port. ScriptLookup answers from a
 * ScriptStore kept in a temporary directory and falls back to a bundled text. syncScripts asks
 * ScriptUpdater to fetch and verify the signed manifest through ApiClient. Trusted keys come from
 * the system property ScriptUpdater.KEYS_PROPERTY, so a test sets it before building the lookup
 * and tearDown clears it. Building a second lookup on the same directory checks what the store
 * kept on disk.
 */
package cashback.scripts

import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.scripts.ScriptLookup
import app.scripts.ScriptStore
import app.scripts.ScriptUpdater
import app.sync.syncScripts
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StandInServer

/** Signed page-script update against the stand-in: the manifest is taken only under a trusted key from the setting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StandInScriptsTest {
    private lateinit var server: StandInServer
    private lateinit var dir: File
    private lateinit var api: ApiClient

    @Before
    fun setUp() {
        // Port 0 lets the server pick a free port, which is read back through server.port.
        server = StandInServer(0).start()
        dir = Files.createTempDirectory("scripts").toFile()
        api = ApiClient(
            "http://127.0.0.1:${server.port}",
            DeviceInfo("device-1") { null },
            SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication())),
            OkHttpClient(),
        )
        // Gives the server new content for subframe-scan, so a successful update can be told apart
        // from the bundled text.
        post("/debug/scripts/subframe-scan", "window.scan = 2;")
    }

    @After
    fun tearDown() {
        // The key property is global to the JVM, so clearing it keeps it from reaching the next
        // test.
        System.clearProperty(ScriptUpdater.KEYS_PROPERTY)
        server.stop()
        dir.deleteRecursively()
    }

    private fun post(path: String, body: String?): String {
        // A null body sends a GET; any other body is sent as a plain-text POST.
        val request = Request.Builder().url("http://127.0.0.1:${server.port}$path")
            .method(if (body == null) "GET" else "POST", body?.toRequestBody("text/plain".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    }

    private fun lookup(): ScriptLookup {
        // The fallback lambda produces "bundled <id>", which is what find returns while nothing
        // has been downloaded.
        val store = ScriptStore(dir, ScriptStore.KNOWN_SCRIPTS, { id -> "bundled $id" })
        return ScriptLookup(store, ScriptUpdater(RuntimeEnvironment.getApplication(), store, api))
    }

    @Test
    fun manifestSignedByTheConfiguredKeyUpdatesTheScript() {
        val key = post("/debug/script-key", null).let { kotlinx.serialization.json.Json.parseToJsonElement(it).jsonObject }
        // The property takes the form keyId=publicKey, with both parts copied from the server's
        // /debug/script-key answer.
        System.setProperty(ScriptUpdater.KEYS_PROPERTY, "${key.getValue("keyId").jsonPrimitive.content}=${key.getValue("publicKey").jsonPrimitive.content}")
        val scripts = lookup()
        assertEquals("bundled subframe-scan", scripts.find("subframe-scan"))
        assertTrue(runBlocking { syncScripts(scripts) })
        assertEquals("window.scan = 2;", scripts.find("subframe-scan"))
        assertEquals(1, scripts.store.versions["subframe-scan"])
        // Kept across restarts; an unchanged manifest is not fetched again within 15 minutes.
        val again = lookup()
        assertEquals("window.scan = 2;", again.find("subframe-scan"))
        assertTrue(runBlocking { syncScripts(again) })
    }

    @Test
    fun manifestIsRejectedWithoutATrustedKey() {
        val scripts = lookup()
        // Without the property no public key is configured, so the manifest cannot be verified and
        // syncScripts reports false.
        assertTrue(scripts.updater.publicKeys.isEmpty())
        assertFalse(runBlocking { syncScripts(scripts) })
        assertEquals("bundled subframe-scan", scripts.find("subframe-scan"))
        // Nothing about subframe-scan reaches the manifest state when verification fails.
        assertNull(scripts.store.manifestState.scripts["subframe-scan"])
    }
}
