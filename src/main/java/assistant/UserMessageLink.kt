/*
 * Marks a URL span; end is exclusive, as LinkExtractor computes it.
 */
package assistant

data class UserMessageLink(
    val start: Int,
    val end: Int,
    val url: String,
)
