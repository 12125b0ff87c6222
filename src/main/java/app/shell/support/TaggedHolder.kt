/*
 * A multi-purpose holder whose integer kind, fixed by the constructor used, decides what the two
 * untyped slots primary and secondary contain. Each constructor picks a kind and fills the pair.
 * Each method casts the slots to the types its kind stored, so a method only works on a holder
 * built by the matching constructor and otherwise fails with a ClassCastException. The same class
 * serves several roles: a Compose slot-reuse policy and Saver, a strong bitmap cache that spills
 * into a weak cache, a serializer cache, a keyed job launcher, a cross-process file lock, a URL
 * host matcher, a gradient definition and small wrappers around platform services.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_INTERFACE", "EXPOSED_PARAMETER_TYPE")
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package app.shell.support

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.u0_2
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationEndReason
import app.browser.data.BrowserRepository
import app.browser.data.TabStore
import app.cashback.model.ShopRates
import app.navigation.Navigator
import com.google.android.gms.common.internal.Preconditions
import androidx.collection.MutableObjectIntMap
import androidx.collection.emptyObjectIntMap
import com.vffin.browsershell.R
import com.google.android.gms.common.api.Api
import coil.util.allocationByteCountCompat
import app.api.ApiFactory
import app.network.SessionStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.compose.ui.layout.SubcomposeSlotReusePolicy
import androidx.collection.LruCache
import coil.memory.MemoryCache
import coil.memory.StrongMemoryCache
import com.google.android.gms.cloudmessaging.zzd as CompatMessenger
import app.webview.TabManager
import model.Account
import app.browser3.ResolveSource
import model.UrlError
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.Saver
import androidx.savedstate.SavedStateRegistryController
import state.SourceSubmitter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.CacheEntry
import kotlinx.serialization.internal.ClassValueReferences
import shared.TaggedSource
import androidx.compose.foundation.lazy.layout.LazyLayoutItemContentFactory
import app.lambdas.SessionStore
import coil.memory.WeakMemoryCache
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.SoftReference
import java.net.URI
import java.net.URLEncoder
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * kind never changes after construction, but primary and secondary are var: consume, value,
 * resolveHostRate and the binder constructor rewrite them after the delegated constructor has run.
 */
class TaggedHolder(
    @JvmField val kind: Int,
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?
) : SubcomposeSlotReusePolicy, Saver<Any?, Any>, StrongMemoryCache {

    /**
     * Both slots start null; consume and resolveHostRate read a null slot as "nothing held" or "no
     * previous session".
     */
    constructor(kind: Int) : this(kind, null, null)

    /**
     * Kind 20 stores the dialog in primary and the host in secondary, the reverse of the parameter
     * order.
     */
    constructor(host: Runnable, dialog: AlertDialog) : this(20, dialog, host)

    /**
     * Kind 17 ends with exactly one slot set: primary holds a platform Messenger, or secondary
     * holds the compat wrapper; any other descriptor, null included since Objects.equals tolerates
     * null, is logged and rejected with RemoteException.
     */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) : this(17, null, null) {
        val interfaceDescriptor = binder.interfaceDescriptor
        if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
            primary = Messenger(binder)
            secondary = null
        } else {
            if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
                Log.w("MessengerIpcClient", "Invalid interface descriptor: $interfaceDescriptor")
                throw RemoteException()
            }
            secondary = CompatMessenger(binder)
            primary = null
        }
    }

    constructor(name: String?, source: Api.AbstractClientBuilder<*, *>?, options: Api.ClientKey<*>?) : this(19, source, name)

    /**
     * Kind 24 gets a per-class soft-reference store and kind 25 a concurrent map; getOrCreate
     * reads secondary through the type its kind set here.
     */
    constructor(factory: Function1<*, *>, kind: Int) : this(kind, factory, null) {
        when (kind) {
            24 -> secondary = ClassValueReferences<CacheEntry<*>>()
            25 -> secondary = ConcurrentHashMap<Any?, Any?>()
            else -> {}
        }
    }

    constructor(tabs: TabStore, pages: TabManager) : this(27, tabs, pages)

    /**
     * Kind 28 pairs the fetching client that submit calls with the repository whose lastError
     * receives failures.
     */
    constructor(client: u0_2?, repository: BrowserRepository) : this(28, client, repository)

    constructor(navigator: Navigator, actions: SourceSubmitter?) : this(15, navigator, actions)

    /**
     * Kind 23 keeps the Resources and the package that owns a library string resource, which
     * findStringByName searches; every other kind keeps the context and its preferences file
     * opened with mode 0, the private mode.
     */
    constructor(kind: Int, context: Context) : this(kind, null, null) {
        when (kind) {
            23 -> {
                Preconditions.checkNotNull(context)
                val resources = context.resources
                primary = resources
                secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
            }
            else -> {
                primary = context
                secondary = context.getSharedPreferences("notification-permission", 0)
            }
        }
    }

    constructor(navigator: Navigator, state: SessionStore?) : this(16, navigator, state)

    /**
     * Kind 7 keeps the controller and its registry; initRegistry, performRestore and performSave
     * all go through the controller in primary.
     */
    constructor(registry: SavedStateRegistryController) : this(7, registry, registry.savedStateRegistry)

    /**
     * The input method service is looked up on the first getInputMethodManager call, not here;
     * LazyThreadSafetyMode.NONE does no locking, so that first call should come from one thread.
     */
    constructor(view: View) : this(0, view, null) {
        secondary = lazy(LazyThreadSafetyMode.NONE) {
            (primary as View).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
    }

    /**
     * Entry sizes are bitmap byte counts, so maxSize is a byte budget. LruCache also calls
     * entryRemoved when remove deletes a key or put replaces one, and the evicted flag is not
     * checked, so those entries move to the weak cache as well.
     */
    constructor(maxSize: Int, weakCache: WeakMemoryCache) : this(14, weakCache, null) {
        // An entry pushed out of the strong cache moves to the weak one.
        secondary = object : LruCache<MemoryCache.Key, SizedEntry>(maxSize) {
            override fun sizeOf(key: MemoryCache.Key, value: SizedEntry): Int = value.size
            override fun entryRemoved(evicted: Boolean, key: MemoryCache.Key, oldValue: SizedEntry, newValue: SizedEntry?) {
                weakCache.set(key, oldValue.bitmap, oldValue.extras, oldValue.size)
            }
        }
    }

    /** A bitmap held by the strong cache, with its extras and its size in bytes. */
    class SizedEntry(val bitmap: Bitmap, val extras: Map<String, Any>, val size: Int)

    /**
     * Kind 26 maps a group name to its jobs by key; launchKeyed fills the map and cancelGroup
     * empties it.
     */
    constructor(scope: CoroutineScope) : this(26, scope, LinkedHashMap<String, MutableMap<String, Job>>())

    /**
     * Kind 1 keeps the item factory and a reusable counter map that getSlotsToRetain clears on
     * every pass.
     */
    constructor(factory: LazyLayoutItemContentFactory) : this(1, factory, null) {
        emptyObjectIntMap<Any?>()
        secondary = MutableObjectIntMap<Any?>()
    }

    /**
     * Kind 22 copies parallel color and stop lists into primitive arrays sized by colors; stops
     * must have at least as many entries, and the elements must be Int and Float. For example,
     * three colors give an IntArray and a FloatArray of length 3.
     */
    constructor(colors: ArrayList<*>, stops: ArrayList<*>) : this(22, null, null) {
        val size = colors.size
        primary = IntArray(size)
        secondary = FloatArray(size)
        for (i in 0 until size) {
            (primary as IntArray)[i] = colors[i] as Int
            (secondary as FloatArray)[i] = stops[i] as Float
        }
    }

    /**
     * Two colors are placed at stops 0 and 1; the three-color form below adds the middle one at
     * 0.5.
     */
    constructor(start: Int, end: Int) : this(22, intArrayOf(start, end), floatArrayOf(0.0f, 1.0f))

    constructor(start: Int, center: Int, end: Int) :
        this(22, intArrayOf(start, center, end), floatArrayOf(0.0f, 0.5f, 1.0f))

    /**
     * secondary is a new 10-element array copied from NEUTRAL's by Arrays.copyOf, so writes to it
     * leave the shared NEUTRAL array unchanged.
     */
    constructor() : this(5, null, null) {
        val source = NEUTRAL
        primary = SessionStore(source.primary as SessionStore)
        secondary = Arrays.copyOf(source.secondary as LongArray, 10)
    }

    companion object {
        /**
         * The order-history pages the background order check (OrderStatusChecker) loads for each
         * tracked market, in order; kind 29 holds this table as primary.
         */
        @JvmField
        val ORDER_ROUTES: Map<String, List<String>> = mapOf(
            "wildberries.ru" to listOf("https://www.wildberries.ru/lk/myorders/archive"),
            "ozon.ru" to listOf("https://www.ozon.ru/my/orderlist"),
            "market.yandex.ru" to listOf("https://market.yandex.ru/my/orders"),
            "lamoda.ru" to listOf("https://www.lamoda.ru/sales/order/"),
        )

        /** The neutral point (X 0, Y 1, Z 1, T 1) the no-argument form copies. */
        private val NEUTRAL = TaggedHolder(5, SessionStore(LongArray(10), unitLimbs(), unitLimbs(), 5), unitLimbs())

        private fun unitLimbs(): LongArray = LongArray(10).also { it[0] = 1L }

        @JvmStatic
        @Suppress("SwallowedException")
        fun acquireFileLock(context: Context): TaggedHolder? {
            var channel: FileChannel? = null
            var fileLock: FileLock? = null

            try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                fileLock = channel.lock()
                return TaggedHolder(10, channel, fileLock)
            } catch (e: Throwable) {
                // Only I/O failures, errors and overlapping locks are tolerated
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) throw e
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
            }

            // Reached only after a tolerated failure: whatever was acquired before the failure is
            // released, and the channel is closed so no file descriptor stays open, then null is
            // returned.
            try {
                fileLock?.release()
            } catch (e: IOException) {
                // Ignore
            }

            try {
                channel?.close()
            } catch (e: IOException) {
                // Ignore
            }

            return null
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun SaverScope.save(value: Any?): Any? {
        // Kind-agnostic Saver: primary holds the save function and secondary the restore function.
        return (primary as (SaverScope, Any?) -> Any?).invoke(this, value)
    }

    /**
     * Slots left in the set are retained and removed ones are disposed. Counts restart at zero on
     * each call, so with nine slots of type A the first seven in iteration order stay and the last
     * two are removed; a null content type is counted under its own key.
     */
    override fun getSlotsToRetain(slotIds: SubcomposeSlotReusePolicy.SlotIdsSet) {
        val countPerType = secondary as MutableObjectIntMap<Any?>
        countPerType.clear()
        val slots = slotIds.iterator()
        // Walks the slot set in order and keeps at most 7 slots per content type
        while (slots.hasNext()) {
            val slotId = slots.next()
            val type = (primary as LazyLayoutItemContentFactory).getContentType(slotId)
            var count = countPerType.getOrDefault(type, 0)
            if (count == 7) {
                slots.remove()
            } else {
                count++
                countPerType.set(type, count)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun restore(data: Any): Any? {
        return (secondary as (Any?) -> Any?).invoke(data)
    }

    /**
     * A hit also marks the entry as most recently used, which delays its eviction.
     */
    override fun get(key: MemoryCache.Key): MemoryCache.Value? {
        val entry = (secondary as LruCache<MemoryCache.Key, SizedEntry>).get(key) as SizedEntry?
        if (entry != null) {
            return MemoryCache.Value(entry.bitmap, entry.extras)
        }
        return null
    }

    @Suppress("MagicNumber")
    override fun trimMemory(level: Int) {
        val cache = secondary as LruCache<MemoryCache.Key, SizedEntry>
        if (level >= 40) {
            cache.trimToSize(-1)
            return
        }
        if (level in 10 until 20) {
            val size = cache.size()
            cache.trimToSize(size / 2)
            return
        }
    }

    /**
     * A bitmap that fits the whole budget is stored strongly, and put may evict older entries, or
     * the key's previous entry, into the weak cache. With a 10 MB budget, a 12 MB bitmap skips the
     * strong cache; removing the key first moves any older strong entry aside, so the weak set
     * that follows writes the new bitmap last.
     */
    override fun set(key: MemoryCache.Key, bitmap: Bitmap, metadata: Map<String, Any>) {
        val size = bitmap.allocationByteCountCompat
        val cache = secondary as LruCache<MemoryCache.Key, SizedEntry>
        val maxSize = cache.maxSize()
        if (size <= maxSize) {
            cache.put(key, SizedEntry(bitmap, metadata, size))
            return
        }
        // Too large for the strong cache: keep it only weakly
        cache.remove(key)
        (primary as WeakMemoryCache).set(key, bitmap, metadata, size)
    }

    override val size: Int get() = (secondary as LruCache<MemoryCache.Key, SizedEntry>).size()
    override val maxSize: Int get() = (secondary as LruCache<MemoryCache.Key, SizedEntry>).maxSize()
    /**
     * snapshot() returns a copy, so the key set does not change as the cache changes.
     */
    override val keys: Set<MemoryCache.Key> get() = (secondary as LruCache<MemoryCache.Key, SizedEntry>).snapshot().keys
    /**
     * A removed entry still goes through entryRemoved, so the bitmap stays reachable through the
     * weak cache.
     */
    override fun remove(key: MemoryCache.Key): Boolean = (secondary as LruCache<MemoryCache.Key, SizedEntry>).remove(key) != null
    override fun clearMemory() { (secondary as LruCache<MemoryCache.Key, SizedEntry>).evictAll() }

    /**
     * Two slots may reuse each other's composition only when the factory gives them the same
     * content type.
     */
    override fun areCompatible(old: Any?, new: Any?): Boolean {
        val factory = primary as LazyLayoutItemContentFactory
        return factory.getContentType(old) == factory.getContentType(new)
    }

    @Suppress("UNCHECKED_CAST")
    fun consume() {
        val consumer = primary as (Any?) -> Any?
        val item = secondary
        if (item != null) {
            secondary = null
            consumer(item)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun cancelGroup(run: String) {
        val removed = (secondary as LinkedHashMap<String, MutableMap<String, Job>>).remove(run)
        if (removed != null) {
            for (job in removed.values) {
                job.cancel(null)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getOrCreate(type: KClass<*>): KSerializer<*>? {
        val factory = primary as (KClass<*>) -> KSerializer<*>?
        when (kind) {
            24 -> {
                val slot = (secondary as ClassValueReferences<CacheEntry<*>>).get(type.java)
                var entry = slot.reference.get()
                if (entry == null) {
                    synchronized(slot) {
                        entry = slot.reference.get()
                        if (entry == null) {
                            val created = CacheEntry(factory(type) as KSerializer<Any?>?)
                            entry = created
                            slot.reference = SoftReference(created)
                        }
                    }
                }
                return (entry as CacheEntry<*>).serializer
            }
            else -> {
                val cache = secondary as ConcurrentHashMap<Any?, Any?>
                val clazz = type.java
                var entry = cache[clazz]
                if (entry == null) {
                    entry = CacheEntry(factory(type) as KSerializer<Any?>?)
                    val existing = cache.putIfAbsent(clazz, entry)
                    if (existing != null) {
                        entry = existing
                    }
                }
                return (entry as CacheEntry<*>).serializer
            }
        }
    }

    /** The held item of a kind-0 slot (see [consume]); writing it does not run the consumer. */
    var value: Any?
        get() = secondary
        set(item) {
            secondary = item
        }

    /** Kind 29: the order pages of [market]; a market without pages yields an empty list. */
    @Suppress("UNCHECKED_CAST")
    fun orderRoutes(market: String): List<String> = (primary as Map<String, List<String>>)[market].orEmpty()

    /**
     * The first call performs the system service lookup set up by the view constructor; later
     * calls reuse it.
     */
    fun getInputMethodManager(): InputMethodManager {
        return (secondary as Lazy<*>).value as InputMethodManager
    }

    /**
     * getIdentifier returns 0 when the package has no string of that name, which becomes null
     * here.
     */
    fun findStringByName(name: String?): String? {
        val packageName = secondary as String
        val resources = primary as Resources
        val identifier = resources.getIdentifier(name, "string", packageName)
        if (identifier == 0) {
            return null
        }
        return resources.getString(identifier)
    }

    /**
     * A UrlError's message is published through the repository's lastError, and the error is still
     * returned; any other result passes through unchanged.
     */
    suspend fun submit(url: String, source: ResolveSource): Any {
        val result = (primary as u0_2).fetch(url, source)
        if (result is UrlError) {
            val repository = secondary as BrowserRepository
            repository.lastError.value = result.message
        }
        return result
    }

    /**
     * The body holds the user id, or an em dash when it is null, the first eight characters of the
     * installation id, and the OS release. URLEncoder turns spaces into plus signs, which mailto
     * readers do not turn back into spaces, so they become %20; a literal plus in the text was
     * already encoded as %2B and is left as it is.
     */
    fun buildFeedbackEmailUrl(): String {
        val deviceInfo = (secondary as ApiFactory).store as SessionStorage
        val userId = (primary as TaggedSource).readId()
        val deviceId = deviceInfo.installationId
        val os = Build.VERSION.RELEASE
        val body = "\n\n\nID: " + (userId ?: "\u2014") +
            "\n\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e: " + deviceId.take(8) +
            "\n\u0412\u0435\u0440\u0441\u0438\u044f: 1.0.0 (1), Android " + os
        val subject = URLEncoder.encode(
            "\u041a\u044d\u0448\u0431\u044d\u043a \u0411\u0440\u0430\u0443\u0437\u0435\u0440: \u043e\u0431\u0440\u0430\u0449\u0435\u043d\u0438\u0435 \u0432 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0443",
            "UTF-8"
        ).replace("+", "%20")
        val encodedBody = URLEncoder.encode(body, "UTF-8")
        return "mailto:help@support.example?subject=" + subject + "&body=" + encodedBody.replace("+", "%20")
    }

    /**
     * Kind 7 only; primary must be the SavedStateRegistryController set by that constructor.
     */
    fun initRegistry() {
        (primary as SavedStateRegistryController).performAttach()
    }

    /**
     * Restoring is only allowed before the owner reaches STARTED and only once per registry;
     * savedstate 1.2's controller attaches first if needed and makes both checks.
     */
    fun performRestore(savedState: Bundle?) {
        (primary as SavedStateRegistryController).performRestore(savedState)
    }

    /**
     * Previously restored components are copied first so providers registered now overwrite them;
     * an empty component bundle is not written (savedstate 1.2's registry does both).
     */
    fun performSave(outState: Bundle) {
        (primary as SavedStateRegistryController).performSave(outState)
    }

    /**
     * The session is (account id, sessionStamp), or null for no account or a guest, and a session
     * that differs from the one stored in primary clears the last match. Only parseable http or
     * https URLs, with the scheme in any case and no user info, are matched by host. A match is
     * returned when it differs from the last one, when now is earlier than the last time, or when
     * at least 1,800,000 ms have passed. With a last match at 1,000,000, the same match at
     * 2,000,000 returns null and at 2,800,000 it is returned again and restamped.
     */
    fun resolveHostRate(url: String, profile: Account?, sessionStamp: Long, rates: ShopRates, now: Long): String? {
        var activeProfile = profile
        val session: Pair<Int?, Long>?
        if (activeProfile != null) {
            if (activeProfile.isAnonymous) {
                activeProfile = null
            }
            // A guest (anonymous) account counts as no session, so no match is reported.
            session = if (activeProfile != null) Pair(activeProfile.id, sessionStamp) else null
        } else {
            session = null
        }
        // A different session forgets the last reported match
        if (session != primary as Pair<*, *>?) {
            primary = session
            secondary = null
        }
        if (session != null) {
            val uri = runCatching { URI(url) }.getOrNull()
            if (uri != null) {
                val schemes: Iterable<String> = listOf("http", "https")
                val scheme = uri.scheme?.lowercase(Locale.ROOT)
                if (schemes.contains(scheme) && uri.userInfo == null) {
                    val host = uri.host
                    if (host != null) {
                        val match = rates.findBestMatch(host)
                        if (match != null) {
                            @Suppress("UNCHECKED_CAST")
                            val last = secondary as Pair<String, Long>?
                            // The same match is reported again only after 30 minutes
                            if (last == null || last.first != match || now < last.second ||
                                now - last.second >= 1800000L
                            ) {
                                secondary = Pair(match, now)
                                return match
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 18 prints the end reason from secondary and the end state from primary; other
            // kinds use the default Object text.
            18 -> "AnimationResult(endReason=" + (secondary as AnimationEndReason) + ", endState=" + (primary as AnimationState<*, *>) + ")"
            else -> super.toString()
        }
    }

    /**
     * Releases the kind-10 lock from acquireFileLock, then closes its channel; an IOException from
     * either step is logged, not thrown.
     */
    fun releaseLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun launchKeyed(group: String, key: String, block: suspend () -> Unit) {
        val groups = secondary as LinkedHashMap<String, MutableMap<String, Job>>
        var jobs = groups[group]
        if (jobs == null) {
            jobs = LinkedHashMap()
            groups[group] = jobs
        }
        if (jobs.containsKey(key)) {
            return
        }
        val job = (primary as CoroutineScope).launch(start = CoroutineStart.LAZY) { block() }
        jobs[key] = job
        job.start()
    }
}
