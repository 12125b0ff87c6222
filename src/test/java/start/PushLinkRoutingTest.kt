/*
 * Composes a NavHost with home, browser and cashback destinations, then feeds a PushLinkRouter
 * three links and checks where navigation lands and which analytics events reach the sink. The
 * tracker's sink collects events into one list and the router's last argument collects the links
 * it hands over into another. Each navigation check sits inside runOnIdle so it reads the
 * destination after the composition has settled.
 */
package start

import testing.composeHostRule
import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.cashback.routes.CashbackRoute
import app.home.BrowserRoute
import app.home.HomeRoute
import app.incoming.PushLink
import app.navigation.PushLinkRouter
import app.push.PushOpenTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Push-open routing (job 42): the cashback link opens the cashback screen, a web link the browser page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushLinkRoutingTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    @Test
    fun notificationLinksNavigateReportAndHandOverWebLinks() {
        val events = ArrayList<AnalyticsEvent>()
        val opened = ArrayList<Any>()
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = HomeRoute) {
                composable<HomeRoute> {}
                composable<BrowserRoute> {}
                composable<CashbackRoute> {}
            }
        }
        // nav is assigned inside setContent, so the router can only be built after it.
        val router = PushLinkRouter(PushOpenTracker(object : AnalyticsSink {
            override fun trackEvent(event: AnalyticsEvent) { events += event }
        }), nav) { opened += it }

        compose.runOnIdle { router.route(PushLink("shopperapp://cashback", "reminder", "reminders", true)) }
        compose.runOnIdle { assertTrue(nav.currentDestination!!.hasRoute(CashbackRoute::class)) }
        // The cashback link has true as its last argument and yields an opened event followed by
        // an outcome event.
        assertEquals(listOf("notification_opened", "notification_open_outcome"), events.map { it.name.value })
        assertEquals("cashback", events[0].parameters["link_type"])

        // A web link with false as its last argument reaches BrowserRoute and goes to the
        // hand-over callback, yet adds no event.
        val web = PushLink("https://www.ozon.ru/product/1", null, null, false)
        compose.runOnIdle { router.route(web) }
        compose.runOnIdle { assertTrue(nav.currentDestination!!.hasRoute(BrowserRoute::class)) }
        assertEquals(listOf<Any>(web), opened)
        // A link from outside a notification reports nothing.
        assertEquals(2, events.size)

        // A notification link that resolves to nothing is dropped and reported as such.
        compose.runOnIdle { router.route(PushLink("ftp://x", null, null, true)) }
        assertEquals("dropped_invalid", events.last().parameters["outcome"])
        assertEquals(listOf<Any>(web), opened)
    }
}
