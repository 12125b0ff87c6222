package app.incoming

/**
 * A link the app was opened with: from a notification tap (the "link" extra, with its "kind" and
 * "notification_channel"), or from a view intent's data (fromNotification false, no kind or
 * channel).
 */
data class PushLink(
    val url: String,
    val kind: String?,
    val channel: String?,
    val fromNotification: Boolean,
)
