/*
 * Serializable saved checkout amount with store, tab, launch and timestamp.
 */
package purchases

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the serialized type name independently of this class's package.
 */
@Serializable
@SerialName("ru.misaria.android.shared.purchases.domain.model.SavedCheckoutAmount")
data class SavedCheckoutAmount(
    val store: String,
    val tab: String,
    val amount: String,
    val at: Long,
    val launch: String,
)
