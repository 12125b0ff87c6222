/*
 * Holds one card attached to an assistant reply as a serializable data class. Only kind is
 * required; every other property defaults to an empty string, an empty list or null, so input may
 * leave them out.
 */
package assistant

import kotlinx.serialization.Serializable

/**
 * Карточка в ответе ассистента; `kind` задаёт вид карточки.
 */
@Serializable
public data class AssistantBlock(
    val kind: String,
    val key: String = "",
    val title: String = "",
    val text: String = "",
    val status: String = "",
    val lines: List<AssistantLine> = emptyList(),
    val products: List<BannerProduct> = emptyList(),
    val options: List<String> = emptyList(),
    val url: String? = null,
    val action: String? = null,
    val source: String = "",
    val toolName: String? = null,
    val activityKind: String? = null,
    val target: String? = null,
    val resultCount: Int? = null,
    val detail: String? = null,
    val noticeCode: String? = null,
) {
    /**
     * Empty public companion, so members can be added to it by extension as
     * AssistantBlock.Companion.
     */
    public companion object
}
