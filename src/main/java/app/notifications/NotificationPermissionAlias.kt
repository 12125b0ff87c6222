package app.notifications

/** BrowserApplication's name for the notification permission reader. */
typealias NotificationPermission = notifications.NotificationPermission
