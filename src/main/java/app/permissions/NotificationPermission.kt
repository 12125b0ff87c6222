package app.permissions

/** AppSync's name for the notification permission reader. */
typealias NotificationPermission = notifications.NotificationPermission
