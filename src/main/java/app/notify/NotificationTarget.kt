package app.notify

/**
 * Where a tapped notification leads: the cashback screen, the notification settings, or an
 * https page ([Web]).
 */
sealed interface NotificationTarget {
    data object Cashback : NotificationTarget
    data object Settings : NotificationTarget
}
