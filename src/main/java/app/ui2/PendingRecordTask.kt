/*
 * Works on a Tab, with type choosing the job. Type 0 resets retry state and forces a sync when the
 * pending record was delivered for a distinct id other than the current one. Any other type first
 * confirms or re-registers the stored token, then syncs the pending record if it is due.
 */
package app.ui2

class PendingRecordTask(
        val target: Tab,
        val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> run {
                val state = target.pendingRecord()
                if (state != null) {
                    val prevUa = target.client.state.distinctId()
                    val ua = state.deliveredForDistinctId
                    // For example, a record delivered for "a" while the current id is "b" clears
                    // the attempt counters and calls sync(true). A blank current id or a null
                    // delivered id changes nothing.
                    if (!prevUa.isBlank() && ua != null && ua != prevUa) {
                        target.attempts = 0
                        target.nextAttemptAt = 0L
                        target.inFlight = false
                        target.sync(true)
                    }
                }
            }
            else -> run {
                val currentAccount = target.storedToken()
                if (currentAccount != null) {
                    val state = target.pendingRecord()
                    // Confirms only when the stored token matches both the current distinct id and
                    // the record's app id; any mismatch, or no record at all, re-registers with
                    // false.
                    if (state != null &&
                            currentAccount.distinctId == target.client.state.distinctId() &&
                            currentAccount.appId == state.appId) {
                        target.confirm(currentAccount)
                    } else {
                        target.register(currentAccount, false)
                    }
                }
                // Reads the record again after confirm or register. It syncs when the record is
                // undelivered or was delivered for another id, and only once the clock reaches
                // nextAttemptAt.
                val state = target.pendingRecord()
                if (state != null &&
                        (state.deliveredForDistinctId == null ||
                                state.deliveredForDistinctId != target.client.state.distinctId()) &&
                        target.config.dateProvider.currentTimeMillis() >= target.nextAttemptAt)
                    target.sync(false)
            }
        }
    }
}
