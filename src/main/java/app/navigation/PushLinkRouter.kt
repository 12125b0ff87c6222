package app.navigation

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import androidx.navigation.NavHostController
import app.cashback.routes.CashbackRoute
import app.home.BrowserRoute
import app.incoming.PushLink
import app.notifications2.NotificationsRoute
import app.notify.NotificationPayload
import app.notify.NotificationTarget
import app.notify.Web
import app.push.PushOpenTracker

/**
 * The kind-12 branch of app/ui2/DispatchLambda (which stays out of the build: see README): turns
 * an incoming link into navigation. For links opened from a notification, it also reports the
 * open and its outcome to analytics.
 */
class PushLinkRouter(
    private val tracker: PushOpenTracker,
    private val navController: NavHostController,
    private val openLink: (Any) -> Unit,
) {
    fun route(link: PushLink) {
        val kind = link.kind
        val deepLink = NotificationPayload(kind, link.url)
        val fromNotification = link.fromNotification
        if (fromNotification) {
            // Any kind outside KNOWN_KINDS, or a null kind, is reported as "other". This keeps the
            // analytics kind values to a fixed set.
            val reportedKind = kind?.takeIf { NotificationPayload.KNOWN_KINDS.contains(it) } ?: "other"
            val params = mapOf(
                AnalyticsKey.KIND to reportedKind,
                AnalyticsKey.CHANNEL to (link.channel ?: "other"),
                AnalyticsKey.LINK_TYPE to deepLink.linkType(),
            )
            tracker.analytics.trackEvent(AnalyticsEvent(AnalyticsEventType.NOTIFICATION_OPENED, params))
        }
        // Offers and notifications go to their own screens. A web destination opens the browser
        // route and then hands over the link.
        when (deepLink.destination()) {
            NotificationTarget.Cashback -> {
                navController.navigate(CashbackRoute.INSTANCE)
                if (fromNotification) tracker.reportOutcome(deepLink, "opened")
            }
            NotificationTarget.Settings -> {
                navController.navigate(NotificationsRoute("push_route"))
                if (fromNotification) tracker.reportOutcome(deepLink, "opened")
            }
            is Web, null -> {
                // A link from a notification with no destination is not opened. Its outcome is
                // reported only when linkType is "invalid"; otherwise nothing is reported.
                if (deepLink.destination() == null && fromNotification) {
                    if (deepLink.linkType() == "invalid") tracker.reportOutcome(deepLink, "dropped_invalid")
                } else {
                    navController.navigate(BrowserRoute) { launchSingleTop = true }
                    openLink(link)
                    if (fromNotification) tracker.reportOutcome(deepLink, "opened")
                }
            }
        }
    }
}
