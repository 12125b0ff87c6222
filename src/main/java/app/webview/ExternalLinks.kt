package app.webview

import java.net.URI
import java.util.Locale

/** Links to other apps a page may open straight away: phone, mail, SMS, maps and the app store. */
object ExternalLinks {
    private val schemes = setOf("tel", "telprompt", "mailto", "sms", "smsto", "geo", "maps", "market")

    /** Only on the user's own tap; a page cannot open other apps by itself or from a frame. */
    @JvmStatic
    fun isLinkAllowed(url: String, currentUrl: String?, isMainFrame: Boolean, isUserInteraction: Boolean): Boolean {
        if (!isUserInteraction || !isMainFrame || currentUrl == null) return false
        val scheme = runCatching { URI(url).scheme?.lowercase(Locale.ROOT) }.getOrNull() ?: return false
        return scheme in schemes
    }
}
