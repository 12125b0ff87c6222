package app.browser

import app.utils.CommonUtils
import java.net.URI
import java.util.Locale

/** The browser page's rules for the address a tab shows. */
object PageUrls {
    /** Anything but a web address (about:blank, data: and the like): a retry does not load it again. */
    fun isInternal(url: String): Boolean = !CommonUtils.isWebUrl(url)
}

/** Product-page addresses, as the first-purchase tooltip keys them. */
object ProductUrls {
    /**
     * The product page's address without query and fragment (scheme, lower-case host, path), so
     * tracking parameters do not make a new page; null when [url] is no product page.
     */
    fun normalize(url: String): String? {
        if (!CommonUtils.isProductUrl(url)) return null
        val uri = URI(url)
        return "https://" + uri.host.lowercase(Locale.ROOT) + (uri.path ?: "")
    }
}
