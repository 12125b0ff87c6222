/*
 * Operation record with all fields required, since none declares a default value.
 */
package app.cashback.dto

import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.network.BigDecimalSerializer

@Serializable
@SerialName("ru.misaria.android.shared.cashback.data.dto.OperationDto")
data class OperationDto(
    val id: kotlinx.serialization.json.JsonPrimitive,
    val datetime: String,
    val title: String,
    @Serializable(with = BigDecimalSerializer::class) val amount: BigDecimal,
    val kind: String,
    val status: String
)
