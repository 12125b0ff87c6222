package app.device

/**
 * What the API client tells the backend about this device: a stable [deviceId] and a getter for
 * the AppMetrica device id, which arrives later and may stay unknown.
 */
class DeviceInfo(
    val deviceId: String,
    val metricaIdGetter: () -> String?,
)
