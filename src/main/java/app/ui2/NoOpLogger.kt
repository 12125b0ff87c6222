/*
 * A logger that discards every message and reports itself as disabled.
 */
package app.ui2

import com.posthog.internal.PostHogLogger as Logger

class NoOpLogger : Logger {
    override fun log(message: String) {
        // No-op
    }

    override fun isEnabled(): Boolean = false
}
