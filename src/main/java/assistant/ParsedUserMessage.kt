package assistant

/**
 * A user message split into its [text] and the [links] found in it.
 */
internal data class ParsedUserMessage(
    val text: String,
    val links: List<String>,
)
