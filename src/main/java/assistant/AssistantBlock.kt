package assistant

import kotlinx.serialization.KSerializer

/**
 * Only kind is required; every other field defaults to empty or null so a partial JSON object
 * still decodes.
 */
data class AssistantBlock(
    val kind: String,
    val key: String = "",
    val title: String = "",
    val text: String = "",
    val status: String = "",
    val lines: List<Any> = emptyList(),
    val products: List<Any> = emptyList(),
    val options: List<Any> = emptyList(),
    val url: String? = null,
    val action: String? = null,
    val source: String = "",
    val toolName: String? = null,
    val activityKind: String? = null,
    val target: String? = null,
    val resultCount: Int? = null,
    val detail: String? = null,
    val noticeCode: String? = null
) {
    companion object {
        /**
         * Routes serialization to the hand-written serializer instead of a plugin-generated one.
         */
        public fun serializer(): KSerializer<AssistantBlock> = AssistantBlockSerializer
    }
}
