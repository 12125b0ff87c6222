package app.browser

/** The assistant chat the browser page offers to resume (its pill), with how many messages it holds. */
data class ResumeChat(
    val messageCount: Int,
)
