package notifications

import app.notify.NotificationStatus

/** The settings screen shows the permission status; null until it has been read. */
data class UiState(val status: NotificationStatus?)
