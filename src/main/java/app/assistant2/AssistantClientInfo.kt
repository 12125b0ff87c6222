/*
 * Holds a device id with app and OS version strings; the OS version defaults to this device's
 * release.
 */
package app.assistant2

import android.os.Build

data class AssistantClientInfo (
    val deviceId: String,
    val appVersion: String = "1.0.0",
    val osVersion: String = Build.VERSION.RELEASE,
)
