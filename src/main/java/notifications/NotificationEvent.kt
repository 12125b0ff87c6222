package notifications

/**
 * What happens on the notification settings screen: the user's actions ([ActionClicked],
 * [DismissClicked], [ShownEvent]), the system prompt's answer ([PermissionResultReceived]),
 * a status refresh ([RefreshRequested]), and the one-shot requests the view model sends back
 * ([RequestPermission], [OpenSystemSettings]).
 */
sealed interface NotificationEvent

data object ActionClicked : NotificationEvent
data object DismissClicked : NotificationEvent
data object PermissionResultReceived : NotificationEvent
data object RefreshRequested : NotificationEvent
data object RequestPermission : NotificationEvent
data object OpenSystemSettings : NotificationEvent
