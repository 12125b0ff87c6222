package start

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import app.sync.AppContainer
import app.sync.AppSync
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.misaria.android.app.BrowserApplication

/** The app start: the manifest's BrowserApplication ran onCreate, and the container builds every object. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = ApplicationProvider.getApplicationContext<BrowserApplication>()

    @Test
    fun onCreateInjectsCreatesChannelsAndTheContainerBuildsEveryObject() {
        val manager = app.getSystemService(NotificationManager::class.java)
        assertNotNull(manager!!.getNotificationChannel("service_updates"))
        val container = app.get() as AppContainer
        // The injected startup object is the container's cached one.
        assertSame(container.startup.get() as AppSync, app.appSync)
        for (id in 0..55) {
            assertNotNull("object $id", container.create(id))
        }
        assertTrue(app.initialized)
    }
}
