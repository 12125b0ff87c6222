/*
 * Retries on 408, 429 or any 5xx status; for example, 503 retries and 404 does not.
 */
package app.ui2

object LogsRetriableStatusCheck : (Int) -> Boolean {
        override fun invoke(status: Int): Boolean =
            status == 408 || status == 429 || status in 500..599
    }
