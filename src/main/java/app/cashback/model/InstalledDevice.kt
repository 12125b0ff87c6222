package app.cashback.model

/**
 * Only id is required; the app version falls back to a fixed default.
 */
data class InstalledDevice(
    val id: String,
    val model: String?,
    val osVersion: String?,
    // Версия приложения на устройстве в формате «имя (код)».
    val appVersion: String = "1.0.0 (1)",
)
