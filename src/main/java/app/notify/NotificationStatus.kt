package app.notify

/**
 * Whether the app may post notifications: allowed, never asked yet (the system prompt can still
 * be shown), or refused / switched off in the system settings.
 */
enum class NotificationStatus(val value: String) {
    ENABLED("enabled"),
    NOT_REQUESTED("not_requested"),
    DENIED("denied"),
}

typealias PushState = NotificationStatus
typealias PermissionState = NotificationStatus
typealias ListItemSourceKind = NotificationStatus

/** The daily-bonus reminder experiment: switched on, switched off, or no answer yet. */
enum class NotificationPermission { ON, OFF, UNKNOWN }

/** An experiments source the reminder scheduler asks for the reminder flag. */
interface NotificationExperiments
