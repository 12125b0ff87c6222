package app.webview

import java.net.URI
import java.util.Locale

/** Host patterns: "host" matches that host, "*.host" matches its subdomains too. */
object ScriptLambdaMatch {
    @JvmStatic
    fun matches(url: String, pattern: String): Boolean {
        val host = runCatching { URI(url.trim()).host }.getOrNull()?.lowercase(Locale.ROOT)?.trimEnd('.') ?: return false
        val p = pattern.lowercase(Locale.ROOT)
        return if (p.startsWith("*.")) host == p.substring(2) || host.endsWith(p.substring(1)) else host == p
    }
}
