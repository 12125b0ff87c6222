package app.network

import kotlin.coroutines.CoroutineContext
import okhttp3.Response

// Closes a response that arrives after its coroutine was cancelled.
object ResponseCloser : Function3<Throwable, Response, CoroutineContext, Unit> {
    /**
     * Called by the coroutine machinery when resumption loses to cancellation, so the body is
     * closed here.
     */
    override fun invoke(cause: Throwable, response: Response, context: CoroutineContext) {
        response.close()
    }
}
