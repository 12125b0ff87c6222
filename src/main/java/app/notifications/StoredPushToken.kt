/*
 * Serializable record of one sent push-token registration, with its owner, permission flag, app
 * version and send time in milliseconds.
 */
package app.notifications

import kotlinx.serialization.Serializable

/**
 * Локальный след отправленной регистрации push-токена.
 */
@Serializable
internal data class StoredPushToken(
    val token: String,
    val deviceId: String,
    val notificationsAllowed: Boolean,
    val appVersion: String,
    val owner: String,
    val sentAtMillis: Long,
) {
    companion object
}
