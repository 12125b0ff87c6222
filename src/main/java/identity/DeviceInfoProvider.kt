package identity

import app.device.DeviceInfo

/** Gives the device's identity (the support mail quotes its id). */
interface DeviceInfoProvider {
    fun load(): DeviceInfo
}
