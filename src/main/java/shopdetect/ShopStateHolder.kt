package shopdetect

import app.cashback.model.KnownApp
import android.webkit.WebView
import androidx.webkit.ScriptHandler
import app.scripts.ScriptLookup
import java.util.WeakHashMap

/**
 * The shopping tracker's shop-detection state: how many pages each tab WebView finished, the
 * shops already detected (each once per run), the ozon collector script installed in each view,
 * and the signed script store the collector comes from (set when the tracker starts).
 */
class ShopStateHolder {
    val loadCounts = WeakHashMap<WebView, Int>()
    val detectedShops = LinkedHashSet<KnownApp>()
    val scriptHandlers = WeakHashMap<WebView, ScriptHandler>()
    lateinit var scripts: ScriptLookup
}
