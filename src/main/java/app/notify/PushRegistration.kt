/*
 * Holds a push token registration, checked on construction.
 */
package app.notify

data class PushRegistration(
    val token: String,
    val deviceId: String,
    val notificationsAllowed: Boolean,
    val appVersion: String,
    val owner: String,
) {
    /**
     * Each failed require throws IllegalArgumentException, stopping construction.
     */
    init {
        require(token.isNotBlank())
        require(deviceId.length <= 64)
        require(appVersion.length <= 32)
    }
}
