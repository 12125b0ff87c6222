package assistant

import kotlinx.serialization.Serializable

/**
 * One line of a report detail: [text], with an optional [detail] and an optional source [url].
 */
@Serializable
data class AssistantLine(
    val text: String,
    val detail: String? = null,
    val url: String? = null,
)
