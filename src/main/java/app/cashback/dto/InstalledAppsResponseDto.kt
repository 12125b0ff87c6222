package app.cashback.dto

import kotlinx.serialization.Serializable

/** Answer to the installed-apps report: how many apps the server [accepted]. */
@Serializable(with = InstalledAppsResponseDtoSerializer::class)
data class InstalledAppsResponseDto(val accepted: Int)
