/*
 * One page of operations: page and totalPages go through IntSerializer, and content holds that
 * page's OperationDto list.
 */
package app.cashback.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.network.IntSerializer

@Serializable
@SerialName("ru.misaria.android.shared.cashback.data.dto.OperationPageDto")
data class OperationPageDto(
    @Serializable(with = IntSerializer::class) val page: Int,
    @Serializable(with = IntSerializer::class) val totalPages: Int,
    val content: List<OperationDto>
)
