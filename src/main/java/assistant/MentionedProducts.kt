/*
 * Groups the AssistantProduct values in visible with an Int overflow count.
 */
package assistant

public data class MentionedProducts(
    val visible: List<AssistantProduct>,
    val overflow: Int,
)
