package jobs

import android.util.Log
import app.scripts.ScriptLookup
import app.webview.ShoppingWebTracker
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import purchases.MarketplaceDomains

/**
 * The shopping tracker's coroutine bodies; [kind] picks the work. 20 (at start, on the main
 * thread): the shop detection takes the signed script store, and whenever a script body changes
 * the scripts are installed again in every tab view set up so far. 21 (a page committed): on a
 * marketplace page the purchase reports still waiting for the network are sent again.
 * [completion] is unused (the coroutine is started by launch).
 */
class TrackerTask(
    private val first: Any?,
    private val second: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            20 -> {
                val scripts = first as ScriptLookup
                val tracker = second as ShoppingWebTracker
                tracker.shopState.scripts = scripts
                scripts.changes.collect {
                    // Copied because setting a view up marks it in attachedViews again.
                    tracker.attachedViews.keys.toList().forEach { view -> tracker.onPageClosed(view) }
                }
            }
            21 -> {
                val tracker = first as ShoppingWebTracker
                val url = second as String
                if (MarketplaceDomains.extractDomain(url) != null) {
                    // On the app scope: a failure (a rejected session) is logged, as the start's
                    // restore of the same reports does, and never thrown out of the scope.
                    try {
                        tracker.repositoryHolder.repository.flushPending()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Log.w("PurchaseDetector", "Pending reports deferred: " + e.javaClass.simpleName)
                    }
                }
            }
            else -> throw IllegalArgumentException("TrackerTask kind $kind")
        }
    }
}
