package cashback.scripts

import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.scripts.ScriptLookup
import app.scripts.ScriptStore
import app.scripts.ScriptUpdater
import app.sync.AppContainer
import app.sync.syncScripts
import com.vffin.browsershell.BuildConfig
import java.io.File
import java.net.URI
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.misaria.android.app.BrowserApplication
import stubs.server.StandInServer

/**
 * Job 24: the signed page-script update of the app's start. The stand-in signs with its kept key,
 * which the setting trusts by default; a manifest signed by another key is refused.
 */
@RunWith(RobolectricTestRunner::class)
class StandInScriptsTest {
    companion object {
        private lateinit var server: StandInServer

        /** Up on the app's backend address before the app starts, so the start's update reaches it. */
        @BeforeClass @JvmStatic
        fun startBackend() {
            server = StandInServer(URI(BuildConfig.API_BASE_URL).port).start()
            server.scripts.publish("subframe-scan", "window.scan = 2;")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = server.stop()
    }

    private val app = ApplicationProvider.getApplicationContext<BrowserApplication>()

    @Test
    fun aPlainStartInstallsTheStandInsSignedScripts() {
        val scripts = (app.get() as AppContainer).scriptEngine.get() as ScriptLookup
        val end = System.currentTimeMillis() + 20_000
        while (scripts.find("subframe-scan") != "window.scan = 2;" && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals("window.scan = 2;", scripts.find("subframe-scan"))
        assertEquals(1, scripts.store.versions["subframe-scan"])
        // Kept across restarts; an unchanged manifest is not fetched again within 15 minutes.
        val store = ScriptStore(app)
        val again = ScriptLookup(store, ScriptUpdater(app, store, (app.get() as AppContainer).config.get() as ApiClient))
        assertEquals("window.scan = 2;", again.find("subframe-scan"))
        assertTrue(runBlocking { syncScripts(again) })
    }

    @Test
    fun aManifestSignedByAnotherKeyIsRefused() {
        val other = StandInServer(0, keyFile = null).start()
        try {
            other.scripts.publish("subframe-scan", "window.scan = 3;")
            val api = ApiClient("http://127.0.0.1:${other.port}", DeviceInfo("device-1") { null }, SessionCookieJar(SessionStorage(app)), OkHttpClient())
            val store = ScriptStore(File(app.cacheDir, "scripts"), ScriptStore.KNOWN_SCRIPTS, { id -> "bundled $id" })
            val scripts = ScriptLookup(store, ScriptUpdater(app, store, api))
            assertFalse(runBlocking { syncScripts(scripts) })
            assertEquals("bundled subframe-scan", scripts.find("subframe-scan"))
            assertNull(scripts.store.manifestState.scripts["subframe-scan"])
        } finally {
            other.stop()
        }
    }
}
