/*
 * Serializable title and description pair; both fields default to null when missing.
 */
package app.cashback.dto

import kotlinx.serialization.Serializable

@Serializable
data class CardAdvantageDto(
    val title: String? = null,
    val description: String? = null
)
