package webview

/** What a tab's WebView showed when a thumbnail was taken: its page, scroll position and size. */
data class ViewSnapshot(
    val url: String,
    val scrollX: Int,
    val scrollY: Int,
    val width: Int,
    val height: Int,
)

/** One thumbnail capture of a tab: the capture state's [id] when it started, the view it saw, and when (uptime ms). */
class Capture(val id: Long, val snapshot: ViewSnapshot, val time: Long)

/**
 * A tab's thumbnail captures: the one in flight and the last that succeeded. Cancelling the tab's
 * pending work moves [id] on, so a capture started before that no longer counts when it finishes.
 */
class CaptureState {
    var id = 0L
    var pending: Capture? = null
    var last: Capture? = null

    /**
     * Ends [capture]; true when it was this state's current capture and succeeded ([ok]), i.e. its
     * bitmap may be kept.
     */
    fun finish(capture: Capture, ok: Boolean): Boolean {
        if (pending !== capture) return false
        pending = null
        if (!ok || capture.id != id) return false
        last = capture
        return true
    }

    /** The tab's pending work was cancelled: a capture still in flight is dropped when it ends. */
    fun cancel() {
        id += 1L
        pending = null
    }
}
