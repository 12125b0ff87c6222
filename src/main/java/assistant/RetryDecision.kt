package assistant

/** What to do with an interrupted run: send it again once, or show its error. */
enum class RetryDecision { AUTO_RETRY, SHOW_ERROR }

/** Sent to the screen when a 401 showed that the session has expired. */
object SessionExpired
