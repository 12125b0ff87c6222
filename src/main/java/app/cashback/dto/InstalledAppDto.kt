package app.cashback.dto

import kotlinx.serialization.Serializable

/** Приложение, заданное своей URL-схемой, и факт его установки. */
@Serializable
public data class InstalledAppDto(
    val scheme: String,
    val installed: Boolean,
)
