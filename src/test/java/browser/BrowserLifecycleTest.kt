/*
 * Checks that BrowserLifecycle.stateStore tracks the most recently set-up activity through
 * Robolectric lifecycles. It holds null before any activity exists and again after the last one is
 * destroyed. Destroying an activity that is behind the front one does not change it.
 */
package browser

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.webview.BrowserLifecycle
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 12/13: the hidden WebViews attach to whatever activity BrowserLifecycle reports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrowserLifecycleTest {
    @Test
    fun followsTheActivityInFrontAndForgetsItWhenDestroyed() {
        val lifecycle = BrowserLifecycle(ApplicationProvider.getApplicationContext<Application>())
        assertNull(lifecycle.stateStore.value)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(first.get(), lifecycle.stateStore.value)
        // setup() takes the activity through create, start and resume, so the second becomes the
        // front one without the first being paused.
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // Destroying the one behind keeps the one in front.
        first.pause().stop().destroy()
        assertSame(second.get(), lifecycle.stateStore.value)
        second.pause().stop().destroy()
        assertNull(lifecycle.stateStore.value)
    }
}
