package shopdetect

import analytics.AnalyticsSink
import android.content.Context
import android.webkit.WebView
import androidx.webkit.ScriptHandler
import app.scripts.ScriptLookup
import java.util.WeakHashMap
import login.LoginStore

/**
 * The shopping tracker's shop-detection state, which is also the marketplace login check's store
 * (app/ui2/BackgroundTask kind 3 takes it as its manager): how many pages each tab WebView
 * finished, the shops whose login check is scheduled, the ozon collector script installed in each
 * view, and the signed script store the collector comes from (set when the tracker starts).
 */
class ShopStateHolder(context: Context, analytics: AnalyticsSink) : LoginStore(context, analytics) {
    val loadCounts: WeakHashMap<WebView, Int?> get() = webViews
    val detectedShops get() = pendingApps
    val scriptHandlers = WeakHashMap<WebView, ScriptHandler>()
    lateinit var scripts: ScriptLookup
}
