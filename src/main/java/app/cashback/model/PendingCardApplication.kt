/*
 * Serializable record of a sent card application for an offer; display fields are optional.
 */
package app.cashback.model

import kotlinx.serialization.Serializable

@Serializable
data class PendingCardApplication(
    val offerId: Int,
    val sentAt: Long,
    val title: String? = null,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val activationTerms: String? = null,
)
