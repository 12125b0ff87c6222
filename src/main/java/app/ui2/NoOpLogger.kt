package app.ui2

/**
 * Every message is discarded.
 */
class NoOpLogger : Logger {
    override fun log(message: String) {
        // No-op
    }
}
