/*
 * Models a block with a required kind and sixteen optional fields that all have defaults, and
 * hands out its serializer through the companion. The companion's childSerializers array is
 * indexed like the descriptor's elements and holds lazy list serializers only at indexes 5 to 7,
 * which AssistantBlockSerializer reads when both encoding and decoding.
 */
package assistant

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

data class AssistantBlock(
    val kind: String,
    val key: String = "",
    val title: String = "",
    val text: String = "",
    val status: String = "",
    val lines: List<AssistantLine> = emptyList(),
    val products: List<AssistantProduct> = emptyList(),
    val options: List<String> = emptyList(),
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
         * Returns the AssistantBlockSerializer object itself, so a lookup of serializer() on the
         * companion gets that serializer.
         */
        public fun serializer(): KSerializer<AssistantBlock> = AssistantBlockSerializer

        /** Element serializers of the list fields, by element index (5 lines, 6 products, 7 options). */
        internal val childSerializers: Array<Lazy<KSerializer<*>>?> = arrayOf(
            null, null, null, null, null,
            lazy { ListSerializer(AssistantLineSerializer) },
            lazy { ListSerializer(AssistantProductSerializer) },
            lazy { ListSerializer(String.serializer()) },
        )
    }
}
