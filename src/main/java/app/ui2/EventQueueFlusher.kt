/*
 * EventQueueFlusher is an Integration whose first install in the process submits one
 * DispatchRunnable with code 2 to its executor. Every install, first or not, then shuts that
 * executor down. An event that fails to parse is logged and removed through the queue iterator.
 */
package app.ui2

import app.analytics.AnalyticsClient
import app.analytics.Integration
import app.analytics.config.AnalyticsConfig
import app.compose.DispatchRunnable
import app.util2.Card
import com.posthog.internal.PostHogApi
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class EventQueueFlusher(
        val sdk: AnalyticsConfig,
        val storage: PostHogApi?,
        val executor: ExecutorService
) : Integration {

    @Synchronized
    override fun install(postHog: AnalyticsClient) {
        if (!started.compareAndSet(false, true)) {
            // already started
            executor.shutdown()
            return
        }

        Card.executeSafely(DispatchRunnable(2, this), executor)

        // shutdown lets the submitted task run to completion but makes the executor refuse any new
        // tasks.
        executor.shutdown()
    }

    fun onEventParseFailure(iterator: QueueIterator, e: Throwable) {
        sdk.logger.log("Event failed to parse: $e.")
        iterator.remove()
    }

    companion object {
        // Shared by all instances, so the flush runs at most once per process.
        @JvmField
        val started = AtomicBoolean(false)
    }
}
