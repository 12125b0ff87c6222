/*
 * Appends raw text to a builder and records each URL found in it as a link whose offsets point
 * into that builder. Trailing punctuation is trimmed from each match, and only URLs that pass the
 * scheme and host check are kept.
 */
package assistant

import java.net.URI

object LinkExtractor {
    val markdownLinkPattern = Regex("\\[((?:\\\\.|[^\\]\\\\\\n])+)\\]\\(((?:https?|cashbackbrowser)://[^\\s()]+)\\)")
    val urlPattern = Regex("(?:https?|cashbackbrowser)://[^\\s<>«»\\\"“”„‘’]+")
    val trailingPunctuation = ".,;:!?]»'\""

    fun extractUrls(raw: String, out: StringBuilder, links: ArrayList<UserMessageLink>) {
        // Offsets are taken before appending, so recorded ranges index into out rather than raw.
        val offset = out.length
        out.append(raw)
        urlPattern.findAll(raw).forEach { match ->
            val start = match.range.first
            var end = match.range.last + 1
            // Drop trailing punctuation and unbalanced closing parentheses from the match.
            while (end > start) {
                val candidate = raw.substring(start, end)
                val last = candidate.last()
                val trim =
                    if (last == ')') {
                        candidate.count { it == ')' } > candidate.count { it == '(' }
                    } else {
                        last in trailingPunctuation
                    }
                if (!trim) break
                end--
            }
            if (end > start) {
                val url = raw.substring(start, end)
                if (isSafeUrl(url)) {
                    links.add(UserMessageLink(start = offset + start, end = offset + end, url = url))
                }
            }
        }
    }

    /**
     * Any parse error yields false; only http, https and misaria schemes with a non-blank host
     * pass.
     */
    fun isSafeUrl(url: String): Boolean =
        runCatching {
            val uri = URI(url)
            uri.scheme?.lowercase() in listOf("http", "https", "misaria") &&
                !uri.host.isNullOrBlank()
        }.getOrDefault(false)
}
