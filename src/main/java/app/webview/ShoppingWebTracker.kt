package app.webview

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.Screen
import analytics.ShopInfo
import app.cashback.model.KnownApp
import bridge.ScriptBridge
import app.celebration.EventBus
import com.my.tracker.obfuscated.h4_2
import rewards.SettingsProvider
import rewards.TaskRepositoryHolder
import detection.DelayedShopCheck
import filters.TabPredicate
import java.net.URI
import java.util.WeakHashMap
import jobs.TrackerTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ShopMessageListener
import app.billing.PurchaseSyncer
import app.billing.RepositoryHolder
import app.repo.RepositoryView
import app.scripts.ScriptLookup
import shopdetect.ShopStateHolder
import app.dispatch2.DispatchingSuspendLambda
import util.BoundCallback

class ShoppingWebTracker(
    scripts: ScriptLookup,
    val primarySyncer: PurchaseSyncer,
    val repositoryHolder: RepositoryHolder,
    val secondarySyncer: PurchaseSyncer,
    val scriptBridge: ScriptBridge,
    repositoryView: RepositoryView,
    val shopState: ShopStateHolder,
    trackerGate: TrackerGate,
    val firstTaskRepository: TaskRepositoryHolder,
    val secondTaskRepository: TaskRepositoryHolder,
    val settingsProvider: SettingsProvider,
    val celebration: EventBus,
    val analytics: AnalyticsSink,
    val scope: CoroutineScope,
) : WebViewCallbacks {
    val attachedViews = WeakHashMap<WebView, Boolean>()

    init {
        scope.launch(Dispatchers.Main.immediate, block = TrackerTask(scripts, this, null, 20))
    }

    val lastHosts = WeakHashMap<WebView, String>()
    val injector = TabScriptInjector(
        scripts,
        ScanResultCallback(this, 0),
        ScanResultCallback(this, 1),
        BoundCallback(16, repositoryView),
    )

    override fun onPageStarted(view: WebView, tabId: String) {
        injector.onPageStarted(view, tabId)
        scriptBridge.tabsByView[view] = tabId
    }

    override fun onScriptResult(tabId: String) {
        launchTask(DispatchingSuspendLambda(repositoryHolder.repository, tabId, null, 11) as suspend () -> Unit)
        injector.onScriptResult(tabId)
        scriptBridge.registry.entries.keys.removeAll(TabPredicate(tabId, 9))
    }

    override fun onPageFinished(view: WebView, url: String) {
        injector.onPageFinished(view, url)
        val loadCounts = shopState.loadCounts
        loadCounts[view] = (loadCounts[view] ?: 0) + 1
    }

    override fun onPageCommitted(view: WebView, url: String) {
        injector.onPageCommitted(view, url)
        val onDetected: (KnownApp, String) -> Unit = this::detected
        val state = shopState
        val shownShops = state.detectedShops
        val shop = KnownApp.fromHost(Uri.parse(url).host)
        if (shop != null && !shownShops.contains(shop)) {
            val loadCount = state.loadCounts[view]
            shownShops.add(shop)
            view.postDelayed(DelayedShopCheck(shop, view, state, loadCount, url, onDetected), 1500L)
        }

        // Only https pages are reported as visited sites.
        val secureHost = runCatching {
            URI(url).takeIf { it.scheme == "https" }?.host?.lowercase()
        }.getOrNull()
        if (secureHost != null) {
            if (lastHosts[view] != secureHost) {
                lastHosts[view] = secureHost
                val isPartnerShop = settingsProvider.settings.value.shopRates.rateFor(secureHost).isNotEmpty()
                val event = AnalyticsEvent(
                    AnalyticsEventType.SITE_VISITED,
                    mapOf(AnalyticsKey.HOST to secureHost, AnalyticsKey.IS_PARTNER_SHOP to isPartnerShop),
                )
                analytics.trackEvent(event)
                val site = ShopInfo.forHost(secureHost)
                if (site != null) {
                    analytics.trackOrder(Screen(site.id, site))
                }
            }
        }

        scope.launch(block = TrackerTask(this, url, null, 21))
    }

    override fun onPageClosed(view: WebView) {
        attachedViews[view] = true
        injector.onPageClosed(view)

        val bridge = scriptBridge
        val subframeHandlers = bridge.scriptHandlers
        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER") &&
            WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")
        ) {
            val script = bridge.scripts.find("subframe-scan")
            if (script != null) {
                val origins = setOf("*")
                subframeHandlers.remove(view)?.remove()
                WebViewCompat.removeWebMessageListener(view, "nativeSubframePurchase")
                WebViewCompat.addWebMessageListener(view, "nativeSubframePurchase", origins, h4_2(19, bridge))
                // Runs only inside subframes.
                subframeHandlers[view] = WebViewCompat.addDocumentStartJavaScript(
                    view,
                    ("\n            if(window!==window.top){\n              " + script +
                        "\n            }\n        ").trimIndent(),
                    origins,
                )
            }
        }

        val onDetected: (KnownApp, String) -> Unit = this::detected
        val state = shopState
        val ozonHandlers = state.scriptHandlers
        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER") &&
            WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")
        ) {
            val script = state.scripts.find("ozon-collector")
            if (script != null) {
                val origins = setOf("https://ozon.ru", "https://*.ozon.ru")
                ozonHandlers.remove(view)?.remove()
                WebViewCompat.removeWebMessageListener(view, "marketplaceOzonData")
                WebViewCompat.addWebMessageListener(
                    view,
                    "marketplaceOzonData",
                    origins,
                    ShopMessageListener(11, state, onDetected),
                )
                // Runs only in the top-level frame.
                ozonHandlers[view] = WebViewCompat.addDocumentStartJavaScript(
                    view,
                    ("\n            if(window===window.top){\n              " + script +
                        "\n            }\n        ").trimIndent(),
                    origins,
                )
            }
        }
    }

    /** A marketplace page settled, or its collector reported in: the connection is confirmed and shown. */
    fun detected(shop: KnownApp, url: String) {
        scope.launch { ShopConnectedTask(this@ShoppingWebTracker, shop, url).invokeSuspend() }
    }

    fun launchTask(block: suspend () -> Unit) {
        // On the app scope: a failure (a rejected session) is logged, as the flush of waiting
        // reports (TrackerTask kind 21) does, and never thrown out of the scope.
        scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("PurchaseDetector", "Page task deferred: " + e.javaClass.simpleName)
            }
        }
    }
}
