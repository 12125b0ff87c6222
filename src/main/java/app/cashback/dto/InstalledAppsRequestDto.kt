package app.cashback.dto

import kotlinx.serialization.Serializable

/** Отчёт об установленных приложениях: устройство и список приложений. */
@Serializable(with = InstalledAppsRequestDtoSerializer::class)
public data class InstalledAppsRequestDto(
    val device: InstalledDeviceDto,
    val apps: List<InstalledAppDto>,
)
