package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.webview.BrowserLifecycle

/**
 * Keeps [BrowserLifecycle.stateFlow] on the activity in front: set when an activity is created,
 * started or resumed, back to null when that same activity is destroyed.
 */
class ActivityTracker(private val owner: BrowserLifecycle) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        owner.stateFlow.value = activity
    }

    override fun onActivityStarted(activity: Activity) {
        owner.stateFlow.value = activity
    }

    override fun onActivityResumed(activity: Activity) {
        owner.stateFlow.value = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Another activity may already be in front; only the destroyed one is dropped.
        if (owner.stateFlow.value === activity) owner.stateFlow.value = null
    }
}
