package analytics

import app.notify.NotificationStatus

/** The `status` parameter value of a notification permission status. */
fun analyticsValue(status: NotificationStatus): String = status.value
