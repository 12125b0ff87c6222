package analytics

/** The AppMetrica device id hash, filled in by [DeviceIdCallback] once AppMetrica reports it. */
class DeviceHash {
    @Volatile var deviceId: String? = null
}
