/*
 * Routes a callback value to one of the tracker's two syncers and launches the sync as a task.
 * With `kind` 0 the value must be a ScanResult, and with any other kind it must be a
 * WbOrdersInput.
 */
package app.webview

import android.util.Log
import app.dispatch2.DispatchingSuspendLambda
import purchases.ScanResult
import purchases.WbOrdersInput

class ScanResultCallback(
    val owner: ShoppingWebTracker,
    val kind: Int
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        when (kind) {
            0 -> {
                val result = p1 as ScanResult
                // A failed scan is only logged and is still handed to the primary syncer.
                if (result.scanError) Log.w("PurchaseDetector", "Page scan failed")
                owner.launchTask(DispatchingSuspendLambda(owner.primarySyncer, result, null, 12) as suspend () -> Unit)
            }
            else -> {
                val input = p1 as WbOrdersInput
                owner.launchTask(DispatchingSuspendLambda(owner.secondarySyncer, input, null, 13) as suspend () -> Unit)
            }
        }
    }
}
