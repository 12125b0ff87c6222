/*
 * Treats a status as retriable only if it is in retriableEventStatusCodes.
 */
package app.ui2

object EventsRetriableStatusCheck : (Int) -> Boolean {
        override fun invoke(status: Int): Boolean =
            retriableEventStatusCodes.contains(status)
    }
