package web

/**
 * A tab's pending request in the tab scheduler (u0_2 selector 0): cancelling advances
 * [generation], so a result of an earlier run is told apart, and drops the pending value and
 * callback.
 */
class PendingRequest {
    @JvmField var generation: Long = 0L
    @JvmField var pendingValue: Any? = null
    @JvmField var pendingCallback: Any? = null
}
