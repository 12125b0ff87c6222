/*
 * Checks order pages for every tracked market. It loads each order route in an invisible WebView
 * attached to the current activity, waits until the page has finished loading and gone quiet, and
 * decides where the page landed. It then hands order data to the purchase syncers. launchCheck
 * walks the markets one at a time, and checkRoutes turns the verdicts of one market's routes into
 * a single Pass. loadPage owns the WebView for one route and creates mutable Ref holders that it
 * passes to PageLoadClient. The client updates them from its callbacks while loadPage polls them
 * through shouldKeepWaiting, isQuiet and classifyPage. Each market's outcome is recorded and
 * reported to analytics.
 */
package app.webview

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import app.billing.PurchaseSyncer
import app.purchase.PageSync
import app.repo.RepositoryView
import app.scripts.ScriptLookup
import session.SessionRepository
import app.shell.support.TaggedHolder
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import analytics.ShopInfo
import purchases.PageVerdict
import purchases.Pass
import purchases.WbOrdersInput
import purchases.WbOrdersParser
import purchases.MarketplaceDomains
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Two PurchaseSyncer instances are used differently: pageSink receives the raw JSON payloads
 * captured on WILDBERRIES, and verdictSink receives parsed scans for every other market.
 */
class OrderStatusChecker(
    private val host: BrowserLifecycle,
    private val scripts: ScriptLookup,
    private val session: SessionRepository,
    private val store: TaggedHolder,
    private val verdictSink: PurchaseSyncer,
    private val pageSink: PurchaseSyncer,
    private val metrics: RepositoryView,
    private val records: PageSync,
    private val analytics: AnalyticsSink,
    private val scope: CoroutineScope,
) {

    /**
     * Holds the running sweep so that launchCheck does not start a second one while it is active.
     * It is null before the first launch.
     */
    private var verifyJob: Job? = null

    private companion object {
        private const val WILDBERRIES = "wildberries.ru"

        /**
         * These limits bound the time spent on one page: up to 25 s for the load signal, a fixed 9
         * s wait, up to 19 s of polling, and, outside WILDBERRIES, up to 10 s for the finish
         * script. That is roughly 63 s at most.
         */
        private const val HARD_TIMEOUT_MS = 25_000L
        private const val FINISH_EVAL_TIMEOUT_MS = 10_000L
        private const val QUIET_MS = 9_000L
        private const val STABILIZE_CAP_MS = 19_000L
        private const val STABILIZE_POLL_MS = 500L

        /**
         * The viewport is given in dp and converted with the screen density. At density 3.0 the
         * WebView is 1170 x 2532 px, even though its parent container is 1 x 1.
         */
        private const val PAGE_VIEWPORT_WIDTH = 390
        private const val PAGE_VIEWPORT_HEIGHT = 844
    }

    /**
     * Markets are processed one after another on the main dispatcher, which WebView work requires.
     * The lambda passes this coroutine's isActive down, so cancelling verifyJob turns the
     * remaining work into "cancelled" outcomes. Those outcomes are still recorded and reported.
     */
    fun launchCheck() {
        if (verifyJob?.isActive == true) {
            return
        }
        verifyJob = scope.launch(Dispatchers.Main) {
            for (market in metrics.trackedMarkets()) {
                val pass = checkRoutes(store.orderRoutes(market), market) { isActive }
                records.recordOutcome(market, pass)
                reportRefreshFinished(
                    market,
                    pass,
                    records.ordersCount(market),
                    records.deliveredCount(market),
                )
            }
        }
    }

    private suspend fun checkRoutes(
        routes: List<String>,
        market: String,
        isActive: () -> Boolean,
    ): Pass {
        // A load failure ends the market immediately, with the failure string as the outcome. A
        // login or antibot verdict stops further routes but still goes through summarize. An empty
        // route list yields "no_data".
        val verdicts = ArrayList<PageVerdict>()
        var httpStatus: Int? = null
        for (route in routes) {
            // ensureActive throws when the coroutine is cancelled, while the isActive() lambda
            // check returns a "cancelled" Pass instead.
            coroutineContext.ensureActive()
            if (!isActive()) {
                return Pass("cancelled")
            }
            val load = loadPage(
                route = route,
                market = market,
                isActive = isActive,
            )
            // Only the first error status (400 and above) is kept.
            if (httpStatus == null) {
                // For example, if the pages return 200, then 404, then 500, the value 404 is kept.
                httpStatus = load.status?.takeIf {
                    it >= 400
                }
            }
            load.failure?.let {
                return Pass(it, httpStatus = httpStatus)
            }
            // A PageResult without a failure is expected to carry a verdict. If it does not,
            // requireNotNull throws IllegalArgumentException.
            val verdict = requireNotNull(load.verdict)
            verdicts.add(verdict)
            if (verdict in setOf(PageVerdict.LOGIN_WALL, PageVerdict.ANTIBOT)) {
                break
            }
        }
        return summarize(verdicts, httpStatus)
    }

    /**
     * The checks run in priority order, and the first match wins. For example, [OK, OK] gives
     * "ok", [ORDER_HIDDEN, ORDER_HIDDEN] gives "login_wall", and [OK, NOT_ORDER_PAGE] gives
     * "no_data" with the second argument true because at least one page was OK.
     */
    private fun summarize(
        verdicts: List<PageVerdict>,
        httpStatus: Int?,
    ): Pass {
        if (PageVerdict.LOGIN_WALL in verdicts) {
            return Pass("login_wall", httpStatus = httpStatus)
        }
        if (PageVerdict.ANTIBOT in verdicts) {
            return Pass("antibot_wall", httpStatus = httpStatus)
        }
        // A history that is hidden on every page counts as a login wall.
        if (verdicts.isNotEmpty() && verdicts.all { it == PageVerdict.ORDER_HIDDEN }) {
            return Pass("login_wall", httpStatus = httpStatus)
        }
        if (verdicts.isNotEmpty() && verdicts.all { it == PageVerdict.OK }) {
            // The all-OK result drops httpStatus, even when an earlier load recorded an error
            // status.
            return Pass("ok", httpStatus = null)
        }
        return Pass("no_data", PageVerdict.OK in verdicts, httpStatus)
    }

    private suspend fun loadPage(
        route: String,
        market: String,
        isActive: () -> Boolean,
    ): PageResult {
        // The current Activity comes from the host. When there is none, no page can be shown, and
        // the result is reported as cancelled.
        val activity: Activity = host.stateStore.value
            ?: return PageResult(
                failure = "cancelled",
            )
        val root = activity.window.decorView as ViewGroup
        // The container is fully transparent, hidden from accessibility together with everything
        // inside it, not focusable, and clips its child.
        val container = FrameLayout(activity).apply {
            importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            isFocusable = false
            clipChildren = true
            alpha = 0f
        }
        val view = WebView(activity)
        // These holders are shared with PageLoadClient, which writes them from WebView callbacks
        // while this method reads them between its delays. If loaded completes with false, the
        // result is load_failed.
        val loaded = CompletableDeferred<Boolean>()
        val payloads = ArrayList<String>()
        val httpStatus = Ref.ObjectRef<Int?>()
        val settled = Ref.ObjectRef<String?>()
        val loadFailed = Ref.BooleanRef()
        val loading = Ref.BooleanRef().apply {
            element = true
        }
        val lastActivityAt = Ref.LongRef().apply {
            element = SystemClock.elapsedRealtime()
        }
        // Payloads sent by the page are collected only while the check is still active. The second
        // callback does nothing.
        val accumulator = NavigationEntry(
            scripts,
            { },
            { payload: String ->
                if (isActive()) {
                    payloads.add(payload)
                }
            },
        )
        try {
            // The page is rendered invisibly in a 1x1 container on top of the window.
            root.addView(
                container,
                ViewGroup.LayoutParams(1, 1),
            )
            // The WebView is sized to a phone viewport, which is larger than its 1 x 1 parent, so
            // the page lays out at full size while clipChildren keeps it from being drawn outside.
            container.addView(
                view,
                FrameLayout.LayoutParams(
                    (PAGE_VIEWPORT_WIDTH * activity.resources.displayMetrics.density).toInt(),
                    (activity.resources.displayMetrics.density * PAGE_VIEWPORT_HEIGHT).toInt(),
                ),
            )
            // JavaScript and DOM storage are enabled for the page's scripts. File and content
            // access are turned off, mixed content is refused, and pages cannot open new windows.
            view.settings.javaScriptEnabled = true
            view.settings.domStorageEnabled = true
            view.settings.allowFileAccess = false
            view.settings.allowContentAccess = false
            view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            view.settings.setSupportMultipleWindows(false)
            view.settings.javaScriptCanOpenWindowsAutomatically = false
            view.isFocusable = false

            // Third-party cookies are refused for this view only. First-party cookies in the
            // app-wide CookieManager store still apply.
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, false)

            // The accumulator and the client are both in place before loadUrl, so the first
            // navigation is already observed.
            accumulator.attach(view)
            view.webViewClient = PageLoadClient(
                market,
                settled,
                loading,
                loaded,
                httpStatus,
                lastActivityAt,
                isActive,
                loadFailed,
            )
            view.loadUrl(route)

            // After 25 s without the load signal, the result is a timeout that carries whatever
            // status has been seen so far.
            val loadOk = withTimeoutOrNull(HARD_TIMEOUT_MS) {
                loaded.await()
            } ?: return PageResult(
                failure = "timeout",
                status = httpStatus.element,
            )
            if (!loadOk) {
                return PageResult(
                    failure = "load_failed",
                    status = httpStatus.element,
                )
            }

            // The fixed wait lasts QUIET_MS, so at the first check the page can count as quiet
            // only if nothing has updated lastActivityAt during this pause.
            delay(QUIET_MS)

            // Wait until the page has been quiet long enough or the cap is reached.
            val settledAt: Boolean
            // This is the fast path: if the page is already stable and the landed URL lacks
            // "__rr=", no polling is done. Inside the loop, only shouldKeepWaiting and isQuiet are
            // checked.
            if (
                !shouldKeepWaiting(market, payloads, httpStatus, loading, route, settled, view) &&
                isQuiet(lastActivityAt) &&
                !(settled.element ?: view.url ?: "").lowercase().contains("__rr=")
            ) {
                settledAt = true
            } else {
                // Because && binds tighter than ||, the loop ends when the page is stable and
                // quiet, or when the 19 s cap passes. It polls every 500 ms. After the cap,
                // settledAt is computed again, so a page that is still busy yields false.
                val stop = SystemClock.elapsedRealtime() + STABILIZE_CAP_MS
                while (true) {
                    if (
                        !shouldKeepWaiting(market, payloads, httpStatus, loading, route, settled, view) &&
                        isQuiet(lastActivityAt) ||
                        SystemClock.elapsedRealtime() >= stop
                    ) {
                        break
                    }
                    delay(STABILIZE_POLL_MS)
                    if (!isActive()) {
                        return PageResult(
                            failure = "cancelled",
                        )
                    }
                }
                settledAt =
                    !shouldKeepWaiting(market, payloads, httpStatus, loading, route, settled, view) &&
                    isQuiet(lastActivityAt)
            }

            coroutineContext.ensureActive()
            if (!isActive()) {
                return PageResult(
                    failure = "cancelled",
                )
            }
            // A failure that PageLoadClient records during the waiting phase still ends as
            // load_failed, even though the load signal succeeded.
            if (loadFailed.element) {
                return PageResult(
                    failure = "load_failed",
                    status = httpStatus.element,
                )
            }
            // The page is classified from its final state. Any non-OK verdict is returned before
            // the settledAt check, so a wall verdict takes precedence over a timeout.
            val page = classifyPage(
                route = route,
                status = httpStatus,
                market = market,
                payloads = payloads,
                settledUrl = settled,
                view = view,
            )
            if (page != PageVerdict.OK) {
                return PageResult(
                    page,
                    status = httpStatus.element,
                )
            }
            if (!settledAt) {
                return PageResult(
                    failure = "timeout",
                    status = httpStatus.element,
                )
            }

            // Every captured payload that parses as a JSON object is submitted with its "created"
            // key removed. For example, {"created":1,"x":2} is sent as {"x":2}. Payloads that do
            // not parse, and JSON values that are not objects, are skipped.
            if (market == WILDBERRIES) {
                for (raw in payloads) {
                    val body = runCatching {
                        Json.parseToJsonElement(raw) as? JsonObject
                    }.getOrNull() ?: continue
                    val deliver = JsonObject(
                        body.filterKeys {
                            it != "created"
                        },
                    )
                    if (!isActive()) {
                        return PageResult(
                            failure = "cancelled",
                        )
                    }
                    pageSink.submitInput(
                        WbOrdersInput(deliver.toString(), null, null, null),
                    )
                }
            } else {
                // Without a finish script for the market, the page counts as NOT_ORDER_PAGE.
                val script = accumulator.finishScript(market)
                    ?: return PageResult(
                        PageVerdict.NOT_ORDER_PAGE,
                    )
                // The WebView callback resumes the coroutine with the script's result. A null
                // result is treated the same as the 10 s timeout expiring: both are reported as
                // timeout.
                val result = withTimeoutOrNull(FINISH_EVAL_TIMEOUT_MS) {
                    suspendCancellableCoroutine<String?> { cont ->
                        view.evaluateJavascript(script) {
                            cont.resume(it)
                        }
                    }
                } ?: return PageResult(
                    failure = "timeout",
                )
                // The result only counts while the view is still on the market's own host.
                if (!isActive() || MarketplaceDomains.extractDomain(view.url ?: "") != market) {
                    return PageResult(
                        failure = "cancelled",
                    )
                }
                // The parsed scan is stripped of its raw HTML, page URL and debug info, and its
                // truncated and partial flags are cleared, before it is synced.
                val scan = WbOrdersParser.parseWbOrders(result, market, null, null).copy(
                    rawHtml = null,
                    pageUrl = null,
                    debugInfo = null,
                    truncated = false,
                    partial = false,
                )
                // When the parser marks the content as not an orders page, nothing is synced.
                if (scan.notOrdersPage) {
                    return PageResult(
                        PageVerdict.NOT_ORDER_PAGE,
                    )
                }
                verdictSink.syncPurchases(scan)
            }
            return PageResult(
                PageVerdict.OK,
                status = httpStatus.element,
            )
        } finally {
            // This cleanup runs on every exit, including cancellation exceptions. The WebView is
            // stopped and removed from the hierarchy before it is destroyed, and then the
            // container is detached from the window.
            view.stopLoading()
            container.removeView(view)
            view.destroy()
            root.removeView(container)
        }
    }

    /**
     * One event is sent per market. The HTTP status is added only when it is 400 or above, so an
     * "ok" outcome, whose status was dropped, never carries one. The shop key is added only when
     * ShopInfo recognizes the host.
     */
    private fun reportRefreshFinished(
        market: String,
        pass: Pass,
        ordersCount: Int,
        deliveredCount: Int,
    ) {
        analytics.trackEvent(
            AnalyticsEvent(
                name = AnalyticsEvent2.ORDER_STATUS_REFRESH_FINISHED,
                parameters = buildMap {
                    put(
                        AnalyticsKey.OUTCOME,
                        pass.outcome,
                    )
                    put(
                        AnalyticsKey.ORDERS_COUNT,
                        ordersCount,
                    )
                    put(
                        AnalyticsKey.DELIVERED_COUNT,
                        deliveredCount,
                    )
                    pass.httpStatus?.takeIf { it.toInt() >= 400 }?.let {
                        put(
                            AnalyticsKey.HTTP_STATUS,
                            it.toInt(),
                        )
                    }
                    ShopInfo.shopOfHost(market)?.let {
                        put(
                            AnalyticsKey.SHOP,
                            it.key,
                        )
                    }
                },
            ),
        )
    }

    /**
     * For example, with the last activity at 100000 ms, a time of 108999 is not quiet (a gap of
     * 8999), and a time of 109000 is quiet.
     */
    private fun isQuiet(lastActivityAt: Ref.LongRef): Boolean =
        SystemClock.elapsedRealtime() - lastActivityAt.element >= QUIET_MS

    /**
     * The landed URL is the settled URL, or else the view's current URL, or else an empty string.
     * The branches are checked in order. For example, a status of 403 gives ANTIBOT, while 404 and
     * 503 fall through to NOT_ORDER_PAGE. A null status counts as 0 in the below-500 check.
     */
    private fun classifyPage(
        route: String,
        status: Ref.ObjectRef<Int?>,
        market: String,
        payloads: List<String>,
        settledUrl: Ref.ObjectRef<String?>,
        view: WebView,
    ): PageVerdict {
        val landed = settledUrl.element ?: view.url ?: ""
        val code = status.element
        // Only on WILDBERRIES does an OK verdict require a captured payload that passes
        // areOrdersObjects. Other markets are assumed to have orders.
        val hasOrders = if (market == WILDBERRIES) {
            payloads.any(WbOrdersParser::areOrdersObjects)
        } else {
            true
        }
        val lower = landed.lowercase()
        val path = WbOrdersParser.extractPath(landed)
        return when {
            code == 401 -> PageVerdict.LOGIN_WALL
            listOf(
                "/login",
                "/auth",
                "passport.yandex",
            ).any { lower.contains(it) } -> PageVerdict.LOGIN_WALL

            path != null && path.startsWith("/sales/order/history") -> PageVerdict.ORDER_HIDDEN
            code == null && lower.contains("__rr=") && !lower.contains("abt_att=") -> PageVerdict.ANTIBOT
            listOf(
                "captcha",
                "/challenge",
                "/blocked",
            ).any { lower.contains(it) } -> PageVerdict.ANTIBOT

            code != null && code in 400..499 && code !in setOf(
                401,
                404,
                410,
            ) -> PageVerdict.ANTIBOT

            hasOrders && code !in setOf(
                404,
                410,
            ) && (code ?: 0) < 500 -> {
                // OK also requires the landed path to begin with the route's own path, so a
                // redirect to some other page is classified as NOT_ORDER_PAGE.
                val expectedPageType = WbOrdersParser.extractPath(route)
                if (path != null && expectedPageType != null && path.startsWith(expectedPageType)) {
                    PageVerdict.OK
                } else {
                    PageVerdict.NOT_ORDER_PAGE
                }
            }

            else -> PageVerdict.NOT_ORDER_PAGE
        }
    }

    /**
     * Polling continues while the page is still loading or currently classifies as ANTIBOT, so an
     * antibot page keeps the loop running until the cap. On WILDBERRIES, it also continues while
     * no orders payload has arrived, no error status has been seen, and the page classifies as
     * NOT_ORDER_PAGE.
     */
    private fun shouldKeepWaiting(
        market: String,
        payloads: List<String>,
        status: Ref.ObjectRef<Int?>,
        loading: Ref.BooleanRef,
        route: String,
        settled: Ref.ObjectRef<String?>,
        view: WebView,
    ): Boolean {
        val classification = classifyPage(
            route = route,
            status = status,
            market = market,
            payloads = payloads,
            settledUrl = settled,
            view = view,
        )

        // On Wildberries the orders API may not have answered yet.
        val apiLooksUnprimed = market == WILDBERRIES &&
            !payloads.any(WbOrdersParser::areOrdersObjects) &&
            (status.element ?: 0) < 400 &&
            classification == PageVerdict.NOT_ORDER_PAGE
        return loading.element || classification == PageVerdict.ANTIBOT || apiLooksUnprimed
    }
}
