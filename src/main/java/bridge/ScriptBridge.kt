package bridge

import android.webkit.WebView
import androidx.webkit.ScriptHandler
import app.scripts.ScriptLookup
import java.util.WeakHashMap
import purchases.Frame

/**
 * The shopping tracker's subframe-purchase bridge: the tab each WebView shows, the payment frames
 * seen in each tab (keyed by tab id and merchant host; a tab's frames are dropped when its scan
 * result comes in), the subframe scan script installed in each view, and the signed script store
 * that script comes from.
 */
class ScriptBridge(val scripts: ScriptLookup) {
    val tabsByView = WeakHashMap<WebView, String>()
    val registry = FrameRegistry()
    val scriptHandlers = WeakHashMap<WebView, ScriptHandler>()

    class FrameRegistry {
        val entries = LinkedHashMap<Pair<String, String>, Frame>()
    }
}
