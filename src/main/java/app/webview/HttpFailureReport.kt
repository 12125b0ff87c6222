package app.webview

import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import java.net.URI
import java.util.Locale
import purchases.MarketplaceDomains

/**
 * The kind-1 branch of app/events/TaskRunnable (which stays out of the build: see README): runs a
 * while after the tab's page answered with an HTTP error and reports it, unless the same page
 * answered successfully since; each host is reported once ([TabNavigator.openTabs]).
 */
class HttpFailureReport(
    private val tabNavigator: TabNavigator,
    private val pageUrl: String,
    private val safeUrlValue: String,
    private val code: Int,
) : Runnable {
    override fun run() {
        // With no pending report, pendingStatus is null and the report goes ahead.
        // openTabs.add only runs when the first part is true, so a suppressed report does
        // not mark the host as seen.
        val pendingReport = tabNavigator.lastFailure
        val pendingUrl = pendingReport?.first
        val pendingStatus = pendingReport?.second
        // Report unless the same page already answered successfully; each host is reported once
        if ((pendingStatus == null || pendingStatus >= 400 || toCleanUrl(pageUrl) == null ||
                toCleanUrl(pageUrl) != (if (pendingUrl != null) toCleanUrl(pendingUrl) else null)
            ) && TabNavigator.openTabs.add(safeUrlValue)
        ) {
            // Codes below 500 get the "4xx" class and all others "5xx". Reason checks the
            // exact codes 403 and 429 before the 500..599 range.
            tabNavigator.trackEvent(
                AnalyticsEvent2.PAGE_HTTP_FAILED,
                mapOf(
                    AnalyticsKey.HOST to safeUrlValue,
                    AnalyticsKey.STATUS_CLASS to if (code < 500) "4xx" else "5xx",
                    AnalyticsKey.REASON to when (code) {
                        403 -> "forbidden"
                        429 -> "rate_limited"
                        in 500..599 -> "server"
                        else -> "client"
                    },
                    AnalyticsKey.IS_PARTNER_SHOP to (MarketplaceDomains.extractDomain(pageUrl) != null),
                ),
            )
        }
    }

    /** The page a URL names (scheme, host, path); null for one that is not a web address. */
    private fun toCleanUrl(url: String): String? = runCatching {
        val uri = URI(url.trim())
        val scheme = uri.scheme?.lowercase(Locale.ROOT)?.takeIf { it == "http" || it == "https" } ?: return null
        val host = uri.host?.lowercase(Locale.ROOT) ?: return null
        "$scheme://$host${uri.path.orEmpty().removeSuffix("/")}"
    }.getOrNull()
}
