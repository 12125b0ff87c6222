/*
 * One class covers many unrelated roles by storing five untyped slots and casting them again on
 * every read. The roles are an address-bar model that opens URLs and resolves short links, a
 * purchase-report restore, an HTTP request builder, a Firebase topic-queue loader, a guard over a
 * dependency container, a lazy ViewModel holder, a saved-state map, and Android text-layout
 * helpers for bidirectional cursor placement and per-paragraph intrinsics. Each constructor or
 * factory fills the slots for one role, and only that role's methods match what the slots hold; a
 * method from another role hits a ClassCastException or reads an unrelated object. The slots are
 * plain mutable fields, and the only locking is the topic queue's synchronized block on its deque.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.lifecycle

import model.Account
import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.TextUtils
import android.util.Log
import app.browser.data.SearchEntity
import app.browser.data.Counter
import app.browser.data.SearchStore
import app.browser.data.ShortLinkResolver
import app.browser.data.TabStore
import com.google.android.gms.tasks.Task
import com.google.firebase.components.ComponentContainer as DependencyContainer
import com.google.firebase.components.Qualified as DependencyKey
import com.google.firebase.FirebaseApp as App
import com.google.firebase.components.DependencyException
import com.google.firebase.events.Publisher
import androidx.lifecycle.viewmodel.CreationExtras as Extras
import androidx.core.os.bundleOf
import androidx.savedstate.SavedStateRegistry
import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import com.google.firebase.inject.Provider
import java.io.IOException
import java.text.Bidi
import java.util.ArrayDeque
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.regex.Pattern
import kotlin.jvm.internal.a0_2
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.compose.ui.text.android.getLineForOffset
import androidx.compose.ui.text.android.LayoutHelper.BidiRun as WordRun
import model.NoResult
import app.browser3.ResolveException
import app.browser3.ResolveSource
import app.browser3.Tab
import app.browser3.Tabs
import model.Ticket
import model.UrlError
import app.browser3.UrlHelper
import model.UrlResult
import model.UrlSuccess
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.intersect
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.ParagraphIntrinsics
import androidx.compose.ui.text.ParagraphIntrinsicInfo as ParagraphInfo
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.font.FontFamily
import app.purchase.PurchaseReportSync
import app.purchase.PageSync
import app.cashback3.PurchaseSyncService
import okhttp3.RequestBody
import purchases.AwaitingDeliveryPage as PurchasePage
import purchases.PurchasePayload
import purchases.RestoreCounts as RestoreTotals
import rewards.SettingsProvider
import androidx.compose.ui.unit.Density
import app.utils.CommonUtils
import okhttp3.internal.http.HttpMethod
import webview.CaptureState
import app.webview.TabManager

/** A paragraph-style range as the paragraph role builds it (start, end, item). */
private typealias Range = AnnotatedString.Range<*>

/**
 * Takes its arguments in start, end, item order and passes them to AnnotatedString.Range, whose
 * constructor puts the item first; the paragraph splitter below builds every output range through
 * it.
 */
private fun Range(start: Int, end: Int, item: Any?): AnnotatedString.Range<Any?> = AnnotatedString.Range(item, start, end)

/**
 * Holds five untyped slots whose meaning depends on the constructor or factory that filled them.
 */
@Suppress("UNCHECKED_CAST")
class u0_2 : Lazy<Any?>, ParagraphIntrinsics {
    // Slot one holds, by role, a TabStore, a PurchaseReportSync, SharedPreferences, an HttpUrl, a
    // Layout, an AnnotatedString, the declared-dependency set, the ViewModel KClass, a
    // tracked-value map or the saved-state map.
    @JvmField
    var primaryValue: Any? = null

    // Slot two holds, by role, the SearchStore, the SettingsProvider, the preference key, the HTTP
    // method, the run-limit list, the placeholder list, the provider key set, the ViewModelStore
    // supplier, the order deque or the provider map.
    @JvmField
    var secondaryValue: Any? = null

    // Slot three holds, by role, the ShortLinkResolver, the PurchaseSyncService, the separator, an
    // a0_2 used for headers, the Bidi cache, the min-width lazy, the Set key set, the factory
    // supplier, a flow map or the capture-state map.
    @JvmField
    var tertiaryValue: Any? = null

    // Slot four holds, by role, the Counter, the PageSync, the topic deque, the request body, the
    // computed flags, the max-width lazy, the Set-provider keys, the extras supplier, a flow map
    // or the runnable map.
    @JvmField
    var quaternaryValue: Any? = null

    // Slot five holds, by role, the TabManager, the AnalyticsSink, the executor, the tag map, the
    // reusable char buffer, the paragraph list, the container, the cached ViewModel, the
    // saved-state provider or the main-thread Handler.
    @JvmField
    var quinaryValue: Any? = null

    /** The browser's address-bar model as ScreenFactory builds it: openUrl and fetch read these slots. */
    constructor(tabs: TabStore, searches: SearchStore, shortLinkResolver: ShortLinkResolver, requests: Counter, pages: TabManager) {
        // openUrl writes tabs through slot one and search history through slot two. fetch uses the
        // resolver in slot three and the Counter in slot four as its staleness gate, and slot
        // five's TabManager receives the page load.
        primaryValue = tabs
        secondaryValue = searches
        tertiaryValue = shortLinkResolver
        quaternaryValue = requests
        quinaryValue = pages
    }

    /** The purchase restore as AppContainer builds it: runOnce reads these slots. */
    constructor(reports: PurchaseReportSync, settings: SettingsProvider, cashback: PurchaseSyncService, records: PageSync, analytics: AnalyticsSink) {
        // runOnce checks the session in slot one and the guest setting in slot two, fetches pages
        // through slot three, and reports totals to slot five.
        primaryValue = reports
        secondaryValue = settings
        tertiaryValue = cashback
        quaternaryValue = records
        quinaryValue = analytics
    }

    constructor(selector: Int) {
        // Selector 10 prepares the request-builder role. Slot five starts as an empty tag map, the
        // method defaults to GET, and slot three holds the a0_2 that build turns into the
        // request's Headers. The URL and body stay null until setUrl and setMethod run.
        when (selector) {
            10 -> {
                quinaryValue = LinkedHashMap<Class<*>, Any>()
                secondaryValue = "GET"
                tertiaryValue = a0_2(1, false)
                return
            }
            else -> {
                // Any other selector prepares the capture-tracking role used by cancelPending:
                // tracked values, a deque of ids, capture states, pending runnables, and a Handler
                // on the main looper from which those runnables are removed.
                primaryValue = LinkedHashMap<String, Any?>()
                secondaryValue = kotlin.collections.ArrayDeque<String>()
                tertiaryValue = LinkedHashMap<String, CaptureState>()
                quaternaryValue = LinkedHashMap<String, Runnable>()
                quinaryValue = Handler(Looper.getMainLooper())
                return
            }
        }
    }

    companion object {
        @JvmStatic
        fun loadTopicQueue(prefs: SharedPreferences, executor: ScheduledThreadPoolExecutor): u0_2 {
            // All slots are filled before the lock is taken, so the deque in slot four serves both
            // as the queue and as the monitor for the load.
            val registry = u0_2()
            registry.quaternaryValue = ArrayDeque<String>()
            registry.primaryValue = prefs
            registry.secondaryValue = "topic_operation_queue"
            registry.tertiaryValue = ","
            registry.quinaryValue = executor
            // The queue is cleared and refilled while holding the deque's lock, so another holder
            // of the same lock never sees it half loaded.
            synchronized(registry.quaternaryValue as ArrayDeque<String>) {
                (registry.quaternaryValue as ArrayDeque<String>).clear()
                val string = (registry.primaryValue as SharedPreferences).getString(registry.secondaryValue as String, "")
                // Stored text that lacks the separator leaves the queue empty: "a,b" loads two
                // items, but a lone "a" returns with nothing added.
                if (TextUtils.isEmpty(string) || !string!!.contains(registry.tertiaryValue as String)) {
                    return registry
                }
                // Limit -1 keeps trailing empty items. For example, "a,b," splits into "a", "b"
                // and an empty item, and the loop below skips the empty one.
                val items = Pattern.compile(registry.tertiaryValue as String).split(string, -1)
                if (items.isEmpty()) {
                    Log.e(
                        "FirebaseMessaging",
                        "Corrupted queue. Please check the queue contents and item separator provided"
                    )
                }
                for (item in items) {
                    if (!TextUtils.isEmpty(item)) {
                        (registry.quaternaryValue as ArrayDeque<String>).add(item)
                    }
                }
            }
            return registry
        }

        @JvmStatic
        fun getTaskException(rawTask: Task<*>): Exception {
            // Returns the failed task's own exception when it has one. Otherwise it wraps a
            // generic RuntimeException in an ExecutionException, so callers always receive a
            // non-null Exception.
            if (rawTask.exception != null) {
                return rawTask.exception!!
            }
            return ExecutionException(RuntimeException("Unexpected Error"))
        }
    }

    /** Walks back from [index] past whitespace, stopping at [lineStart]. */
    fun skipTrailingWhitespace(index: Int, lineStart: Int): Int {
        // Steps back while the character before i is a space, a newline, U+1680, anything in the
        // code range 8192 to 8202 other than U+2007, U+205F or U+3000. For the line "ab  "
        // starting at 0, index 4 yields 2.
        var i = index
        while (i > lineStart) {
            val c = (primaryValue as Layout).text[i - 1]
            if (c != ' ' && c != '\n' && c != '\u1680' && (c.code < 8192 || c.code > 8202 || c == '\u2007') && c != '\u205F' && c != '\u3000') break
            i--
        }
        return i
    }

    // Normalizes the input and rejects empty or untrusted results. Then, in order, it puts the
    // page into the active tab (or into a fresh Tab when none is active), records the trimmed
    // query in history, and starts or queues the load. The returned UrlSuccess carries the new
    // tab.
    fun openUrl(queryOrUrl: String): UrlResult {
        val url = CommonUtils.toUrlOrSearch(queryOrUrl)
        if (url.length == 0) {
            return UrlError("Введите адрес сайта или поисковый запрос")
        }
        if (!UrlHelper.isTrustedUrl(url)) {
            return UrlError("Не удалось открыть ссылку")
        }
        val tabStore = primaryValue as TabStore
        val host = url.substringAfter("://", url).substringBefore('/')
        val tabsState = tabStore.tabsState
        val current = tabsState.value as Tabs
        val active = current.getActiveTab()
        val tabs = current.tabs
        val tab = Tab.withPage(active ?: Tab(), url, host)
        val tabId = tab.id
        // Replace the tab with the same id, or append it when there is none.
        val updated = if (tabs.any { it.id == tabId }) {
            tabs.map { if (it.id == tabId) tab else it }
        } else {
            tabs + tab
        }
        // In-memory state is replaced first, with this tab active, and updateTabs is then given
        // only the changed tab.
        tabsState.value = Tabs(updated, tabId)
        tabStore.updateTabs(tabId, listOf(tab))
        val history = secondaryValue as SearchStore
        val query = queryOrUrl.trim()
        val recentQueries = history.recentQueries
        // The newest query goes first, a duplicate keeps only its first position, and the list is
        // capped at 30. With history ["b","a"] and query "a", the result is ["a","b"].
        recentQueries.value = (listOf(query) + (recentQueries.value as Iterable<String>)).distinct().take(30)
        // The post-increment gives this entry the current nextQueryId and advances the counter for
        // the next search.
        val entry = SearchEntity(query, history.nextQueryId++)
        history.saveSearch(entry)
        val tabManager = quinaryValue as TabManager
        if (UrlHelper.isTrustedUrl(url)) {
            // A tab with a live WebView loads at once; otherwise the URL is stored in pendingLoads
            // under the tab id and nothing loads now.
            val webView = tabManager.webViews[tabId]?.webView
            if (webView != null) {
                webView.loadUrl(url)
            } else {
                tabManager.pendingLoads[tabId] = url
            }
        }
        return UrlSuccess(tab)
    }

    fun setMethod(method: String, body: RequestBody?) {
        // An empty method fails with IllegalArgumentException before either body rule is checked.
        require(method.length > 0) { "method.isEmpty() == true" }
        if (body == null) {
            // These methods require a body. Any method given a body must be one HttpMethod
            // permits.
            require(method != "POST" && method != "PUT" && method != "PATCH" && method != "PROPPATCH" && method != "REPORT") {
                "method $method must have a request body."
            }
        } else {
            // OkHttp's permitsRequestBody is false for GET and HEAD, so setMethod("GET", body)
            // throws.
            require(HttpMethod.permitsRequestBody(method)) { "method $method must not have a request body." }
        }
        // Method and body are stored only after the checks pass, so a rejected call leaves the
        // earlier pair in place.
        secondaryValue = method
        quaternaryValue = body
    }

    /**
     * Firebase Messaging's token fetch (the installation-id or the IID path, chosen from the
     * manifest flag and the Play services version) through its public entry point.
     */
    fun fetchToken(): Task<String> {
        return com.google.firebase.messaging.FirebaseMessaging.getInstance().token
    }

    // Stores the value under key in the value map, then pushes it into whichever of the two flow
    // maps has a flow for that key. A key without a flow is only stored.
    fun setValueAndNotify(value: Any?, key: String) {
        (primaryValue as LinkedHashMap<String, Any?>)[key] = value
        val flow = (tertiaryValue as LinkedHashMap<String, MutableStateFlow<Any?>>)[key]
        if (flow != null) {
            flow.value = value
        }
        val otherFlow = (quaternaryValue as LinkedHashMap<String, MutableStateFlow<Any?>>)[key]
        if (otherFlow != null) {
            otherFlow.value = value
        }
    }

    fun putTypedValue(type: Class<*>, value: Any?) {
        // A null value removes any tag of that type instead of storing null.
        if (value == null) {
            (quinaryValue as LinkedHashMap<Class<*>, Any>).remove(type)
            return
        }
        if ((quinaryValue as LinkedHashMap<Class<*>, Any>).isEmpty()) {
            quinaryValue = LinkedHashMap<Class<*>, Any>()
        }
        val tags = quinaryValue as LinkedHashMap<Class<*>, Any>
        // Class.cast throws ClassCastException when the value is not an instance of type, so each
        // tag sits under a class it belongs to.
        tags[type] = type.cast(value)!!
    }

    fun setUrl(url: String) {
        // WebSocket schemes are mapped onto their HTTP equivalents.
        val finalUrl = if (url.startsWith("ws:", ignoreCase = true)) {
            "http:" + url.substring(3)
        } else if (url.startsWith("wss:", ignoreCase = true)) {
            "https:" + url.substring(4)
        } else {
            url
        }
        val builder = HttpUrl.Builder()
        builder.parse(null, finalUrl)
        // The slot is assigned only after build returns, so a throwing parse or build leaves the
        // previous URL.
        primaryValue = builder.build()
    }

    override val minIntrinsicWidth: Float get() {
        // Reads the lazy created in the paragraph constructor: the largest min intrinsic width
        // over all paragraphs, or 0 when there are none.
        return ((tertiaryValue as Lazy<*>).value as Number).toFloat()
    }

    fun getDependency(type: Class<*>): Any? {
        // Slot one is the set of declared direct dependencies. Only a type declared unqualified
        // passes, and the lookup then goes to the container in slot five.
        if (!(primaryValue as Set<*>).contains(DependencyKey.unqualified(type))) {
            val message = "Attempting to request an undeclared dependency $type."
            throw DependencyException(message)
        }
        val dependency = (quinaryValue as DependencyContainer).get(type)
        // A declared Publisher is not handed out. The caller instead gets a Publisher whose every
        // publish call throws DependencyException naming the event.
        if (type != Publisher::class.java) {
            return dependency
        }
        dependency as Publisher
        return Publisher { throw DependencyException("Attempting to publish an undeclared event $it.") }
    }

    override val hasStaleResolvedFonts: Boolean get() {
        // Returns true as soon as any paragraph's intrinsics report stale resolved fonts; it
        // returns false for none.
        val paragraphs = quinaryValue as ArrayList<*>
        val size = paragraphs.size
        for (i in 0 until size) {
            if ((paragraphs[i] as ParagraphInfo).intrinsics.hasStaleResolvedFonts) {
                return true
            }
        }
        return false
    }

    fun getProvider(type: Class<*>): Provider<*> {
        // Wraps the class as an unqualified key, so it is checked against the same provider set as
        // getProviderByKey.
        return getProviderByKey(DependencyKey.unqualified(type))
    }

    fun getDependencyByKey(key: DependencyKey<*>): Any? {
        // Makes the same check as getDependency, but takes a full key and applies no Publisher
        // substitution.
        if (!(primaryValue as Set<*>).contains(key)) {
            throw DependencyException("Attempting to request an undeclared dependency $key.")
        }
        return (quinaryValue as DependencyContainer).get(key)
    }

    fun getProviderByKey(key: DependencyKey<*>): Provider<*> {
        // Provider requests are checked against slot two, a separate set from the direct
        // dependencies. A key declared only as a direct dependency therefore fails here.
        if (!(secondaryValue as Set<*>).contains(key)) {
            throw DependencyException("Attempting to request an undeclared dependency Provider<$key>.")
        }
        return (quinaryValue as DependencyContainer).getProvider(key)
    }

    override val maxIntrinsicWidth: Float get() {
        // Reads slot four's lazy: the largest max intrinsic width over all paragraphs, or 0.
        return ((quaternaryValue as Lazy<*>).value as Number).toFloat()
    }

    override val value: Any?
        get() {
            // A non-null slot five means the ViewModel was built on an earlier read, and it is
            // returned as is.
            val current = quinaryValue as ViewModel?
            if (current == null) {
                // The three suppliers are called only on the first read, in store, factory, extras
                // order.
                val viewModelStore: ViewModelStore = (secondaryValue as () -> ViewModelStore)()
                val factory: ViewModelProvider.Factory = (tertiaryValue as () -> ViewModelProvider.Factory)()
                val extras: Extras = (quaternaryValue as () -> Extras)()
                val provider = ViewModelProvider(viewModelStore, factory, extras)
                val modelClass = primaryValue as KClass<*>
                val className = modelClass.qualifiedName
                    ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                // ViewModelProvider.get returns the store's existing instance for a key. The fixed
                // prefix plus the class name therefore gives every holder of the same class and
                // store one shared ViewModel.
                quinaryValue = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + className, modelClass.java as Class<ViewModel>)
                return quinaryValue
            }
            return current
        }

    // Becomes true only after value has been read once and the ViewModel cached.
    override fun isInitialized(): Boolean = quinaryValue != null

    fun getSetDependency(key: DependencyKey<*>): Set<*> {
        // Set requests are checked against slot three, so each of the four request kinds has its
        // own declared set.
        if (!(tertiaryValue as Set<*>).contains(key)) {
            throw DependencyException("Attempting to request an undeclared dependency Set<$key>.")
        }
        return (quinaryValue as DependencyContainer).setOf(key)
    }

    fun getSetProvider(key: DependencyKey<*>): Provider<*> {
        // Set-provider requests are checked against slot four before the container is asked.
        if (!(quaternaryValue as Set<*>).contains(key)) {
            throw DependencyException("Attempting to request an undeclared dependency Provider<Set<$key>>.")
        }
        return (quinaryValue as DependencyContainer).setOfProvider(key)
    }

    fun getCurrentAccountName(): String? {
        // Returns the active tab's id, or null when no tab is active. fetch compares this value
        // before and after resolving.
        val tabs = (primaryValue as TabStore).tabsState.value as Tabs
        return tabs.getActiveTab()?.id
    }

    fun registerCallback(callback: coil.fetch.Fetcher.Factory<*>, type: Class<*>) {
        (quaternaryValue as ArrayList<Any?>).add(Pair(callback, type))
    }

    fun registerCallbackList(callback: coil.map.Mapper<*, *>, type: Class<*>) {
        (secondaryValue as ArrayList<Any?>).add(Pair(callback, type))
    }

    /** Returns the cached paragraph [Bidi], computing it on first use; null when no reordering is needed. */
    fun getBidi(index: Int): Bidi? {
        // Run limits in slot two are cumulative end offsets, so run i spans from limit i-1 (or 0)
        // up to limit i. Slot four's flags mark which runs are computed, so a cached null is told
        // apart from an uncomputed entry.
        val text = primaryValue as Layout
        val runLimits = secondaryValue as ArrayList<*>
        val bidis = tertiaryValue as ArrayList<Bidi?>
        val computed = quaternaryValue as BooleanArray
        if (computed[index]) {
            return bidis[index]
        }
        val start = if (index == 0) 0 else (runLimits[index - 1] as Number).toInt()
        val limit = (runLimits[index] as Number).toInt()
        val len = limit - start
        val currentBuf = quinaryValue as CharArray?
        var buf: CharArray? = if (currentBuf == null || currentBuf.size < len) CharArray(len) else currentBuf
        TextUtils.getChars(text.text, start, limit, buf, 0)
        var bidi: Bidi? = null
        if (Bidi.requiresBidi(buf, 0, len)) {
            // Layout reports -1 for a right-to-left paragraph, and 1 is Bidi's right-to-left base
            // flag, so the run is analysed with its paragraph's direction.
            val flags = if (text.getParagraphDirection(text.getLineForOffset(getRunStart(index))) == -1) 1 else 0
            val created = Bidi(buf, 0, null, 0, len, flags)
            // A Bidi with a single run needs no reordering, so it is cached as null, just like
            // text that needs no bidi at all.
            bidi = if (created.runCount == 1) null else created
        }
        bidis[index] = bidi
        computed[index] = true
        // The array a new Bidi was built on is never kept as the reusable buffer. A freshly made
        // buf leaves the old cached buffer in place, and using the cached one clears the cache.
        if (bidi != null) {
            val cached = quinaryValue as CharArray?
            buf = if (buf === cached) null else cached
        }
        quinaryValue = buf
        return bidi
    }

    fun build(): Request {
        // A builder with no URL fails here with IllegalStateException.
        val url = primaryValue as HttpUrl? ?: throw IllegalStateException("url == null")
        val method = secondaryValue as String
        val headers: Headers = (tertiaryValue as a0_2).c()
        val body = quaternaryValue as RequestBody?
        val tags = quinaryValue as LinkedHashMap<Class<*>, Any>
        // Tags are copied into an unmodifiable map, so later putTypedValue calls do not change a
        // built Request; no tags gives an empty map.
        val immutableTags: Map<Class<*>, Any> = if (tags.isEmpty()) {
            emptyMap()
        } else {
            Collections.unmodifiableMap(LinkedHashMap(tags))
        }
        return Request(url, method, headers, body, immutableTags)
    }

    fun setCacheControl(cacheControl: CacheControl) {
        val value = cacheControl.toString()
        // Only a non-empty directive string goes through set.
        if (value.length == 0) {
            (tertiaryValue as a0_2).n("Cache-Control")
            return
        }
        set("Cache-Control", value)
    }

    fun getHorizontalOffset(index: Int, trailing: Boolean): Float {
        val text = primaryValue as Layout
        // The line end comes from the line holding index, and a larger index is clamped to it.
        // trailing picks the primary horizontal, and otherwise the secondary.
        val lineEnd = text.getLineEnd(text.getLineForOffset(index))
        var adjustedIndex = index
        if (adjustedIndex > lineEnd) adjustedIndex = lineEnd
        return if (trailing) text.getPrimaryHorizontal(adjustedIndex) else text.getSecondaryHorizontal(adjustedIndex)
    }

    fun getCursorX(index: Int, trailing: Boolean, isRTL: Boolean): Float {
        val text = primaryValue as Layout
        // Only an RTL request exactly at a line's start or end, away from the text's ends, takes
        // the bidi path. Every other case delegates to getHorizontalOffset.
        if (!isRTL) return getHorizontalOffset(index, trailing)
        val line = text.getLineForOffset(index, isRTL)
        val lineStart = text.getLineStart(line)
        val lineEnd = text.getLineEnd(line)
        if (index != lineStart && index != lineEnd) {
            return getHorizontalOffset(index, trailing)
        }
        if (index == 0 || index == text.text.length) {
            return getHorizontalOffset(index, trailing)
        }
        // Finds the run holding index and its paragraph direction, trims trailing whitespace from
        // the line, and derives a line Bidi from the cached run Bidi. Its offsets are relative to
        // the run start.
        val runIndex = findRunIndex(index, isRTL)
        var visualIsRtl = text.getParagraphDirection(text.getLineForOffset(getRunStart(runIndex))) == -1
        val endInclusive = skipTrailingWhitespace(lineEnd, lineStart)
        val runStart = getRunStart(runIndex)
        val relativeStart = lineStart - runStart
        val relativeEnd = endInclusive - runStart
        val paragraphBidi = getBidi(runIndex)
        val lineBidi = paragraphBidi?.createLineBidi(relativeStart, relativeEnd)
        // With several directional runs, each run becomes a start, a limit and an RTL flag (odd
        // level) in absolute offsets. Bidi.reorderVisually then puts them in left-to-right visual
        // order.
        if (lineBidi != null && lineBidi.runCount != 1) {
            val runCount = lineBidi.runCount
            val visRuns = Array(runCount) { ri ->
                WordRun(lineBidi.getRunStart(ri) + lineStart, lineBidi.getRunLimit(ri) + lineStart, lineBidi.getRunLevel(ri) % 2 == 1)
            }
            val levels = ByteArray(lineBidi.runCount) { ri -> lineBidi.getRunLevel(ri).toByte() }
            Bidi.reorderVisually(levels, 0, visRuns, 0, runCount)
            // At the line start, the run beginning at index is found in visual order. The
            // direction flag flips when trailing is set or when the flag equals that run's
            // direction. The result is a line edge for an outermost run, and otherwise the start
            // of the neighbouring visual run.
            if (index == lineStart) {
                var idx = 0
                while (true) {
                    if (idx >= runCount) {
                        idx = -1
                        break
                    }
                    if (visRuns[idx].start == index) break
                    idx++
                }
                val vr = visRuns[idx]
                if (trailing || visualIsRtl == vr.isRtl) {
                    visualIsRtl = !visualIsRtl
                }
                if (idx == 0 && visualIsRtl) return text.getLineLeft(line)
                if (idx == runCount - 1 && !visualIsRtl) return text.getLineRight(line)
                if (visualIsRtl) return text.getPrimaryHorizontal(visRuns[idx - 1].start)
                return text.getPrimaryHorizontal(visRuns[idx + 1].start)
            }
            // At the line end, an index inside the trimmed whitespace is pulled back to the last
            // visible character, and the run ending there is used. The flag flips only when not
            // trailing and the directions differ.
            val target = if (index > endInclusive) skipTrailingWhitespace(index, lineStart) else index
            var idx = 0
            while (true) {
                if (idx >= runCount) {
                    idx = -1
                    break
                }
                if (visRuns[idx].end == target) break
                idx++
            }
            val vr = visRuns[idx]
            if (!trailing && visualIsRtl != vr.isRtl) {
                visualIsRtl = !visualIsRtl
            }
            if (idx == 0 && visualIsRtl) return text.getLineLeft(line)
            if (idx == runCount - 1 && !visualIsRtl) return text.getLineRight(line)
            if (visualIsRtl) return text.getPrimaryHorizontal(visRuns[idx - 1].end)
            return text.getPrimaryHorizontal(visRuns[idx + 1].end)
        }
        // With no line Bidi or a single run, the answer is a line edge. The flag flips as at the
        // start; then a line start takes the left edge when the flag is set, and a line end takes
        // it when the flag is clear.
        val rtl = text.isRtlCharAt(lineStart)
        if (trailing || visualIsRtl == rtl) {
            visualIsRtl = !visualIsRtl
        }
        return if (if (index == lineStart) visualIsRtl else !visualIsRtl) text.getLineLeft(line) else text.getLineRight(line)
    }

    fun findRunIndex(offset: Int, trailing: Boolean): Int {
        val runLimits = secondaryValue as ArrayList<Int>
        // A hit means offset is a run's limit, so it belongs to the next run; a miss yields the
        // insertion point. With limits [5, 10], offset 7 and offset 5 both give run 1, but offset
        // 5 with trailing gives run 0.
        var actualIndex = runLimits.binarySearch(offset)
        if (actualIndex < 0) actualIndex = -(actualIndex + 1) else actualIndex++
        if (trailing && actualIndex > 0) {
            val previous = actualIndex - 1
            if (offset == (runLimits[previous] as Number).toInt()) return previous
        }
        return actualIndex
    }

    fun getRunStart(runIndex: Int): Int {
        // Run 0 starts at 0, and any later run starts at the previous limit; with limits [5, 10],
        // run 1 starts at 5.
        return if (runIndex == 0) 0 else ((secondaryValue as ArrayList<*>)[runIndex - 1] as Number).toInt()
    }

    operator fun set(name: String, value: String) {
        val builder = tertiaryValue as a0_2
        // The Headers built here is discarded; only an exception it throws reaches the caller.
        okhttp3.Headers.headersOf(name, value)
        builder.n(name)
        builder.a(name, value)
    }

    fun cancelPending(requestId: String, clearTracking: Boolean) {
        // Unschedules the pending runnable for the id and cancels its capture state. Only with
        // clearTracking does it drop the id from the tracked map and the deque. An unknown id
        // makes each step a no-op.
        val runnable = (quaternaryValue as LinkedHashMap<String, Runnable>).remove(requestId)
        if (runnable != null) {
            (quinaryValue as Handler).removeCallbacks(runnable)
        }
        // The capture state stays in the map; a capture still in flight no longer counts.
        (tertiaryValue as LinkedHashMap<String, CaptureState>)[requestId]?.cancel()
        if (clearTracking) {
            (primaryValue as LinkedHashMap<String, Any?>).remove(requestId)
            (secondaryValue as kotlin.collections.ArrayDeque<String>).remove(requestId)
        }
    }

    /** Re-uploads tracked purchases page by page and reports the totals once finished. */
    suspend fun runOnce(): Any {
        val store = primaryValue as PurchaseReportSync
        if (store.session.busy) {
            return Unit
        }
        val account = store.session.currentAccount.value as Account?
        if (account == null || account.isGuest && !(secondaryValue as SettingsProvider).settings.value.guestPurchaseReportingEnabled) {
            return Unit
        }
        // After every fetch, the run compares this generation, the busy flag and the current
        // account id. Any change ends it without reporting.
        val generation = store.session.currentGeneration
        var totals = RestoreTotals()
        var page = 0
        var truncated = false
        // At most five pages of 100 are restored. With totalPages 3, the loop stops after page 2
        // and is not truncated. With totalPages 7, it stops after page 4 with truncated true,
        // since page reaches 5 before totalPages.
        while (page < 5) {
            val result = (tertiaryValue as PurchaseSyncService).fetchPage(page, 100) as PurchasePage
            if (store.session.busy || store.session.currentGeneration != generation) {
                return Unit
            }
            val current = store.session.currentAccount.value as Account? ?: return Unit
            val accountId = account.id
            if (current.id != accountId) {
                return Unit
            }
            // The restored orders go through the account's processor (PurchaseReportSync.sendBatch).
            val restored = store.sendBatch(accountId, generation, result.items.take(100).map {
                // Items beyond 100 on a page are dropped, and each remaining item keeps its
                // domain, order id, amount, currency and confirmation fields.
                PurchasePayload(it.domain, it.orderId, it.amount, currency = it.currency, confirmAfter = it.confirmAfter, finalCheck = it.finalCheck)
            })
            // Totals from each batch accumulate across pages.
            totals = totals.plus(restored as RestoreTotals)
            page++
            if (page >= result.totalPages) {
                break
            }
            if (page == 5) {
                truncated = true
            }
        }
        if (!store.session.busy && store.session.currentGeneration == generation) {
            val current = store.session.currentAccount.value as Account?
            if (current != null && current.id == account.id && (totals != RestoreTotals() || truncated)) {
                val sink = quinaryValue as AnalyticsSink
                val params = mapOf(
                    AnalyticsKey.RESTORED_COUNT to totals.restored,
                    AnalyticsKey.UNTRACKED_COUNT to totals.untracked,
                    AnalyticsKey.DELIVERED_COUNT to totals.delivered,
                    AnalyticsKey.IS_TRUNCATED to truncated,
                )
                sink.trackEvent(AnalyticsEvent(AnalyticsEventType.PURCHASE_TRACKING_RESTORE_COMPLETED, params))
            }
        }
        return Unit
    }

    suspend fun fetch(url: String, options: ResolveSource): Any {
        val gate = quaternaryValue as Counter
        val ignored = NoResult
        gate.reset()
        // Input with no redirect target goes straight to openUrl, except untrusted text containing
        // ":", which is rejected. A target is resolved and opened only if this call is still
        // current on the same tab.
        val target = UrlHelper.extractRedirectTarget(url)
        if (target == null) {
            if (!UrlHelper.isTrustedUrl(url) && url.contains(":")) {
                return UrlError("Не удалось открыть ссылку")
            }
            return openUrl(url)
        }
        val activeTabId = getCurrentAccountName()
        // A ticket lets a stale resolution be dropped when another request or tab took over meanwhile.
        val ticket = Ticket(++gate.count, activeTabId)
        val resolved: String
        try {
            resolved = (tertiaryValue as ShortLinkResolver).resolve(target, options) as String
        } catch (exception: ResolveException) {
            val currentTabId = getCurrentAccountName()
            // A failed resolution reports its message only while the ticket is current; otherwise
            // NoResult is returned and nothing is shown.
            return if (ticket.id == gate.count && ticket.tabId == currentTabId) UrlError(exception.message) else ignored
        }
        val currentTabId = getCurrentAccountName()
        if (ticket.id == gate.count && ticket.tabId == currentTabId) {
            gate.reset()
            return openUrl(resolved)
        }
        return ignored
    }

    fun isInstallationIdEnabled(): Boolean {
        // The manifest meta-data flag decides the answer. A missing flag or meta-data, a null
        // PackageManager or an unknown package all give false.
        val app = secondaryValue as App
        // applicationContext first checks that the app was not deleted.
        val context: Context = app.applicationContext
        try {
            val pm = context.packageManager
            if (pm != null) {
                val info: ApplicationInfo = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                val metaData: BaseBundle? = info.metaData
                if (metaData != null && metaData.containsKey("firebase_messaging_installation_id_enabled")) {
                    return info.metaData.getBoolean("firebase_messaging_installation_id_enabled")
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    constructor(initialState: Map<String, Any?>) {
        // toMutableMap copies the initial state, so later writes leave the caller's map unchanged.
        primaryValue = initialState.toMutableMap()
        // Slot two maps keys to saved-state providers; slots three and four map keys to flows that
        // setValueAndNotify updates.
        secondaryValue = LinkedHashMap<Any?, Any?>()
        tertiaryValue = LinkedHashMap<Any?, Any?>()
        quaternaryValue = LinkedHashMap<Any?, Any?>()
        // Saves each registered provider's state under its key, then every value as parallel key
        // and value lists.
        quinaryValue = SavedStateRegistry.SavedStateProvider {
            // Iterates over a copy of the provider map and writes each provider's current state
            // into the value map and its flows before the bundle is built.
            for ((key, provider) in (secondaryValue as Map<String, SavedStateRegistry.SavedStateProvider>).toMap()) setValueAndNotify(provider.saveState(), key)
            val regular = primaryValue as Map<String, Any?>
            // Keys and values go out as two lists in the map's iteration order, so index i of one
            // matches index i of the other.
            bundleOf("keys" to ArrayList(regular.keys), "values" to ArrayList(regular.values))
        }
    }

    /** Splits [text] into paragraphs by its paragraph styles and prepares intrinsics for each one. */
    constructor(
        text: AnnotatedString,
        style: TextStyle,
        placeholders: List<AnnotatedString.Range<Placeholder>>,
        density: Density,
        fontResolver: FontFamily.Resolver,
    ) {
        // Slot five gets the paragraph list last. The two lazies read it only on first use, so
        // they see the finished list.
        primaryValue = text
        secondaryValue = placeholders
        // Neither lazy is synchronized, so the two intrinsic widths must be read from one thread
        // at a time; the value is computed on the first call and cached.
        tertiaryValue = lazy(LazyThreadSafetyMode.NONE) { (quinaryValue as ArrayList<ParagraphInfo>).maxOfOrNull { it.intrinsics.minIntrinsicWidth } ?: 0f }
        quaternaryValue = lazy(LazyThreadSafetyMode.NONE) { (quinaryValue as ArrayList<ParagraphInfo>).maxOfOrNull { it.intrinsics.maxIntrinsicWidth } ?: 0f }
        val baseStyle = style.toParagraphStyle()
        val paragraphStyles = text.paragraphStylesOrNull
        val content = text.text
        // Sorting by start lets one forward pass with a stack of open ranges cut the text into
        // non-overlapping pieces.
        val sorted: List<Range> = if (paragraphStyles != null) {
            paragraphStyles.sortedWith(compareBy { it.start })
        } else {
            emptyList()
        }
        // Example: text of length 10 with style A on [0,10) and B on [2,5) yields [0,2) A, [2,5) A
        // merged with B, and [5,10) A.
        val ranges = ArrayList<Range>()
        val stack = kotlin.collections.ArrayDeque<Range>()
        var position = 0
        for (i in 0 until sorted.size) {
            val source = sorted[i]
            val merged = AnnotatedString.Range(baseStyle.merge(source.item as ParagraphStyle), source.start, source.end, source.tag)
            val item = merged.item
            val end = merged.end
            val start = merged.start
            // Before a range beginning at start, the open ranges are closed up to it. The top's
            // style is emitted up to start if the top covers start. Otherwise it is emitted to the
            // top's end, and every range ending there is popped.
            while (position < start && !stack.isEmpty()) {
                val top = stack.last()
                val topEnd = top.end
                val topItem = top.item
                if (start < topEnd) {
                    ranges.add(Range(position, start, topItem))
                    position = start
                    continue
                }
                ranges.add(Range(position, topEnd, topItem))
                position = top.end
                while (!stack.isEmpty() && position == stack.last().end) {
                    stack.removeLast()
                }
            }
            if (position < start) {
                // A gap not covered by any style gets the base style.
                ranges.add(Range(position, start, baseStyle))
                position = start
            }
            val top = stack.lastOrNull()
            if (top != null) {
                val topEnd = top.end
                val topItem = top.item
                val topStart = top.start
                // A range identical to the top is merged into it. An empty top is emitted and
                // replaced. Otherwise the new range must end inside the top or
                // IllegalArgumentException is thrown, and it is pushed with the top's style merged
                // with its own.
                if (topStart == start && topEnd == end) {
                    stack.removeLast()
                    val combined = (topItem as ParagraphStyle).merge(item as ParagraphStyle)
                    stack.addLast(Range(start, end, combined))
                } else if (topStart == topEnd) {
                    ranges.add(Range(topStart, topEnd, topItem))
                    stack.removeLast()
                    stack.addLast(Range(start, end, item))
                } else {
                    if (topEnd < end) {
                        throw IllegalArgumentException()
                    }
                    val combined = (topItem as ParagraphStyle).merge(item as ParagraphStyle)
                    stack.addLast(Range(start, end, combined))
                }
            } else {
                stack.addLast(Range(start, end, item))
            }
        }
        // Ranges still open after the last style are emitted up to their ends, innermost first.
        while (position <= content.length && !stack.isEmpty()) {
            val top = stack.last()
            val item = top.item
            val end = top.end
            ranges.add(Range(position, end, item))
            while (!stack.isEmpty() && end == stack.last().end) {
                stack.removeLast()
            }
            position = end
        }
        // Text after the last range gets the base style.
        if (position < content.length) {
            ranges.add(Range(position, content.length, baseStyle))
        }
        // Text with no ranges at all still yields one empty paragraph.
        if (ranges.isEmpty()) {
            ranges.add(Range(0, 0, baseStyle))
        }
        val paragraphs = ArrayList<ParagraphInfo>(ranges.size)
        for (i in 0 until ranges.size) {
            val range = ranges[i]
            val start = range.start
            val end = range.end
            // An empty paragraph gets empty text and no span styles.
            val paragraphText = if (start != end) content.substring(start, end) else ""
            var spans: List<*>? = if (start != end) text.subSequence(start, end).spanStyles else null
            if (spans == null) {
                spans = emptyList<Any?>()
            }
            val paragraph = AnnotatedString(paragraphText, spans as List<AnnotatedString.Range<SpanStyle>>)
            var paragraphStyle = range.item as ParagraphStyle
            // A paragraph with unspecified direction takes the base style's direction; every other
            // field is kept.
            if (paragraphStyle.textDirection == TextDirection.Unspecified) {
                paragraphStyle = ParagraphStyle(
                    paragraphStyle.textAlign,
                    baseStyle.textDirection,
                    paragraphStyle.lineHeight,
                    paragraphStyle.textIndent,
                    paragraphStyle.platformStyle,
                    paragraphStyle.lineHeightStyle,
                    paragraphStyle.lineBreak,
                    paragraphStyle.hyphens,
                    paragraphStyle.textMotion,
                )
            }
            val paragraphTextStyle = TextStyle(style.spanStyle, baseStyle.merge(paragraphStyle))
            val spanStyles = paragraph.spanStyles
            val allPlaceholders = secondaryValue as List<Range>
            val paragraphPlaceholders = ArrayList<Range>(allPlaceholders.size)
            for (j in 0 until allPlaceholders.size) {
                val placeholder = allPlaceholders[j]
                val placeholderStart = placeholder.start
                val placeholderEnd = placeholder.end
                // A placeholder must lie wholly inside a paragraph it touches, and it is shifted
                // to paragraph offsets. For example, [6,7) in paragraph [5,10) becomes [1,2).
                if (intersect(start, end, placeholderStart, placeholderEnd)) {
                    if (start > placeholderStart || placeholderEnd > end) {
                        throw IllegalArgumentException("placeholder can not overlap with paragraph.")
                    }
                    paragraphPlaceholders.add(Range(placeholderStart - start, placeholderEnd - start, placeholder.item))
                }
            }
            // Each paragraph is measured on its own, with its merged style, span styles and
            // placeholders.
            val intrinsics = androidx.compose.ui.text.ParagraphIntrinsics(paragraphText, paragraphTextStyle, spanStyles, paragraphPlaceholders as List<AnnotatedString.Range<Placeholder>>, density, fontResolver)
            paragraphs.add(ParagraphInfo(intrinsics, start, end))
        }
        quinaryValue = paragraphs
    }

    constructor()
}
