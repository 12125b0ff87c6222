package filters

import android.app.Activity
import kotlin.coroutines.Continuation

/**
 * Matches the first activity state worth waiting for in PoolReleaseTask: an activity in front.
 * The lifecycle flow starts at null and goes back to null when its activity is destroyed, so
 * kind 6 holds for any non-null activity. [arity] and [completion] are the suspend lambda's.
 */
class ReleaseCondition(arity: Int, private val kind: Int, completion: Continuation<*>?) : suspend (Activity?) -> Boolean {
    override suspend fun invoke(activity: Activity?): Boolean = activity != null
}
