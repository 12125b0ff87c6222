/*
 * Copies the AppMetrica device ID hash from the startup params into the tracker's DeviceHash, on
 * both success and error; a missing or blank hash stores null.
 */
package analytics

import io.appmetrica.analytics.StartupParamsCallback

class DeviceIdCallback(private val analytics: AppMetricaTracker) : StartupParamsCallback {

    override fun onReceive(result: StartupParamsCallback.Result?) {
        update(result)
    }

    override fun onRequestError(reason: StartupParamsCallback.Reason, result: StartupParamsCallback.Result?) {
        update(result)
    }

    private fun update(result: StartupParamsCallback.Result?) {
        analytics.deviceHash.deviceId = result?.deviceIdHash?.takeIf { it.isNotBlank() }
    }
}
