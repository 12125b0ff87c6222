package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import analytics.AnalyticsSink
import app.browser.data.IconLibrary
import app.home.HomeScreen
import app.tabs.tabsScreen
import app.assistant.ScreenContentLambda
import app.assistant.route.AssistantChatsRoute
import app.assistant.route.AssistantRoute
import app.assistant.route.AssistantTexts
import app.assistant.route.ProductComparisonRoute
import app.assistant.route.ProductReportRoute
import app.bookmarks.BookmarksRoute
import app.browser2.BrowserPage
import app.cashback.routes.CashbackAccountsRoute
import app.cashback.routes.CashbackCardsRoute
import app.cashback.routes.CashbackHistoryRoute
import app.cashback.routes.CashbackRoute
import app.cashback.routes.CashbackTasksRoute
import app.cashback.routes.CashbackWithdrawRoute
import app.catalog.ComponentsRoute
import app.catalog.WebViewCheckRoute
import app.home.BrowserRoute
import app.home.HomeRoute
import app.navigation2.ProfileRoute
import app.notifications2.NotificationsRoute
import app.notify.NotificationStatus
import app.onboarding.OnboardingRoute
import app.incoming.PushLink
import app.push.PushOpenTracker
import app.screen.SideEffectTask
import app.tabs.TabsRoute
import auth.AuthCodeRoute
import auth.AuthEmailRoute
import auth.AuthErrors
import auth.notificationsRouteContent
import auth.onboardingRouteContent
import auth.productRouteContent
import auth.profileRouteContent
import auth.webViewRouteContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The navigation host: every route of the app with its screen, starting at [startRoute]
 * (onboarding on the first start, home afterwards). It follows the [navigator]'s events, opens the
 * incoming [links] (notification taps and app links), and reports a screen view for each
 * destination shown (SideEffectTask kind 2, which first clears any running celebration).
 */
@Composable
fun ClaimHost(
    navigator: Navigator,
    startRoute: Any,
    links: Flow<Any>,
    openLink: (Any) -> Unit,
    analytics: AnalyticsSink,
    logNotification: (NotificationStatus, String) -> Unit,
    onResult: (Any?) -> Unit,
    clearCelebration: () -> Unit,
) {
    val navController = rememberNavController()
    LaunchedEffect(navController, navigator) {
        navigator.eventFlow.collect { event -> follow(navController, event) }
    }
    LaunchedEffect(navController, links) {
        // Each link is routed once: offers and notification settings to their screens, web links
        // to the browser page, reporting notification opens on the way.
        val router = PushLinkRouter(PushOpenTracker(analytics), navController, openLink)
        links.collect { link -> router.route(link as PushLink) }
    }
    // The entry as composed: the effect keyed on it reports that one, not a later one read when it runs.
    val entry = navController.currentBackStackEntryAsState().value
    LaunchedEffect(entry) {
        @Suppress("UNCHECKED_CAST")
        (SideEffectTask(clearCelebration, entry, analytics, null, 2) as suspend CoroutineScope.() -> Unit).invoke(this)
    }
    // Reaching a main screen tells the activity that the notification primer may show.
    LaunchedEffect(entry) {
        if (entry?.destination?.route != null && entry?.destination?.route != OnboardingRoute::class.qualifiedName) onResult(true)
    }
    NavHost(navController, startDestination = startRoute) {
        composable<OnboardingRoute>(content = onboardingRouteContent)
        composable<HomeRoute> { HomeScreen(null) { navController.navigate(it) } }
        composable<BrowserRoute> { BrowserPage(shellHandoffAllowed = true, linksEnabled = true) }
        composable<TabsRoute> { tabsScreen() }
        composable<BookmarksRoute> { IconLibrary.Screen(null) }
        composable<ProfileRoute>(content = profileRouteContent)
        composable<NotificationsRoute>(content = notificationsRouteContent)
        composable<AuthEmailRoute>(content = AuthErrors.errorPreviewLambda)
        composable<AuthCodeRoute>(content = AuthErrors.errorPreviewAltLambda)
        // The cashback routes' contents: the destination dispatcher's kinds 12 to 17.
        composable<CashbackRoute> { ScreenContentLambda(12).invoke(it, currentComposer, 0) }
        composable<CashbackHistoryRoute> { ScreenContentLambda(13).invoke(it, currentComposer, 0) }
        composable<CashbackAccountsRoute> { ScreenContentLambda(15).invoke(it, currentComposer, 0) }
        composable<CashbackTasksRoute> { ScreenContentLambda(14).invoke(it, currentComposer, 0) }
        composable<CashbackCardsRoute> { ScreenContentLambda(16).invoke(it, currentComposer, 0) }
        composable<CashbackWithdrawRoute> { ScreenContentLambda(17).invoke(it, currentComposer, 0) }
        // The assistant routes' contents: the chat, its history, a product's report and its
        // comparison (ComposeLambdaDispatcher 16 to 19).
        composable<AssistantRoute> { (AssistantTexts.sectionTitle as ComposableLambda).invoke(it, currentComposer, 0) }
        composable<AssistantChatsRoute> { (AssistantTexts.sectionSubtitle as ComposableLambda).invoke(it, currentComposer, 0) }
        composable<ProductReportRoute> { (AssistantTexts.sectionBody as ComposableLambda).invoke(it, currentComposer, 0) }
        composable<ProductComparisonRoute> { (AssistantTexts.sectionFooter as ComposableLambda).invoke(it, currentComposer, 0) }
        composable<ComponentsRoute>(content = productRouteContent)
        composable<WebViewCheckRoute>(content = webViewRouteContent)
    }
}

/** Applies one navigator event to the back stack. */
private fun follow(navController: NavHostController, event: Route) {
    when (event) {
        is Navigate -> (event.destination as? RouteDestination)?.let { navController.navigate(it.route) }
        is To -> navController.navigate(event.route)
        is Reveal -> {
            navController.navigate(event.base) { popUpTo(navController.graph.id) { inclusive = true } }
            navController.navigate(event.route)
        }
        GoBack -> navController.popBackStack()
        // The start screen is home; on a first start the graph starts at onboarding, which leaves the stack.
        Start -> if (!navController.popBackStack<HomeRoute>(false)) {
            navController.navigate(HomeRoute) { popUpTo(navController.graph.id) { inclusive = true } }
        }
    }
}
