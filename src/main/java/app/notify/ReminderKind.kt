package app.notify

/**
 * Local reminder kinds; [key] is the notification kind (one of
 * [NotificationPayload.KNOWN_KINDS]) and the stored name is the constant's name.
 */
enum class ReminderKind(val key: String) {
    RETENTION_1D("retention_1d"),
    RETENTION_2D("retention_2d"),
    RETENTION_4D("retention_4d"),
    RETENTION_8D("retention_8d"),
    FIRST_PURCHASE("task_first_purchase"),
    AUTH_BONUS("task_auth_bonus"),
    DAILY_BONUS("daily_bonus"),
}

typealias ListItemSource = ReminderKind
