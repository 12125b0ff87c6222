/*
 * Web notification target carrying the https URL string built by resolveTarget.
 */
package app.notify

data class Web(val url: String) : NotificationTarget
