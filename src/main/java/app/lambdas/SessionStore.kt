/*
 * Bundles many unrelated roles into one class: each constructor stores a kind number and fills the
 * three untyped slots primary, secondary and tertiary, and each method casts those slots to the
 * types its role's constructor put there, so calling a method on an instance built for another
 * role usually fails at a cast. Roles include an emoji trie walker, expiring purchase caches, a
 * JobScheduler upload planner, per-thread values, a Compose draw context and locale cache, an HTTP
 * event-stream reader, an FCM notification builder, an Ed25519 verifier, push-link routing and
 * topic subscription. Some roles keep state between calls, such as the pending lifecycle dispatch
 * or the WorkRequest id renewed after each build, so their methods must run on the same instance.
 * The companion adds connectivity recomputation and a bounded Task wait.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_PARAMETER_TYPE", "EXPOSED_SUPER_INTERFACE", "DEPRECATION")

package app.lambdas

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.PersistableBundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import android.view.View

import androidx.collection.MutableScatterMap
import androidx.compose.runtime.MainThreadId
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ThreadMap
import androidx.compose.runtime.internal.emptyThreadMap
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.graphics.drawscope.DrawTransform
import androidx.compose.ui.node.DepthSortedSet
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.platform.SynchronizedObject
import androidx.core.view.SoftwareKeyboardControllerCompat
import androidx.emoji2.text.DefaultGlyphChecker
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.EmojiProcessor
import androidx.emoji2.text.MetadataRepo
import androidx.emoji2.text.TypefaceEmojiRasterizer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ServiceLifecycleDispatcher
import androidx.work.WorkRequest
import android.view.inputmethod.InputMethodManager
import com.google.firebase.encoders.EncodingException
import com.google.firebase.encoders.ObjectEncoder
import com.google.firebase.encoders.ValueEncoder
import com.google.firebase.encoders.proto.ProtobufDataEncoderContext
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import com.google.firebase.messaging.CommonNotificationBuilder
import com.google.firebase.messaging.ImageDownload
import com.google.firebase.messaging.NotificationParams

import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.util.PriorityMapping
import com.google.android.gms.cloudmessaging.Rpc
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.crypto.tink.config.internal.TinkFipsUtil
import com.google.crypto.tink.internal.Ed25519
import com.google.crypto.tink.internal.Ed25519Constants
import com.google.crypto.tink.internal.Field25519
import com.google.crypto.tink.subtle.EngineFactory
import com.google.crypto.tink.util.Bytes
import com.google.firebase.messaging.FirebaseMessagingService

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.EOFException
import java.io.IOException
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.time.Clock
import java.util.Arrays
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import java.util.zip.Adler32


import kotlinx.coroutines.suspendCancellableCoroutine
import androidx.work.impl.model.WorkSpec
import coil.network.NetworkObserver
import okhttp3.Callback

import app.assistant2.AgentClient
import app.assistant2.AgentEvent
import app.assistant2.ResponseCallback
import app.browser3.SourceInput
import app.incoming.PushLink
import app.browser.data.SearchStore
import app.browser.data.TabStore
import app.browser.data.TabSyncer
import app.data.Repository
import app.navigation.Navigator
import app.network.ApiClient
import app.network.EmptyBodyException
import app.sync.AppSession
import app.sync.NoticeBoard
import app.tokens.TokenStore
import auth.AuthEmailRoute
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import ingest.ProductIngest
import purchases.Amount
import purchases.MarketplaceDomains
import purchases.OrderRefreshPlan
import purchases.Payment
import state.SourceSubmitter
import util.stringField


/**
 * The four interfaces serve different roles: DrawContext is backed by the kind 29 draw scope,
 * NetworkObserver by the kind 18 connectivity callback, OnCompleteListener by an Rpc, a key and a
 * timeout held in the slots, and Callback by an AgentClient and a ProducerScope. Each interface
 * method reads only the slots of its own role.
 */
class SessionStore : DrawContext, NetworkObserver, OnCompleteListener<Any?>, Callback {
    /**
     * Role selector set by every constructor. After construction only runCoroutine and toString
     * branch on it; every other method trusts the slot contents instead, so a wrong kind is not
     * detected here.
     */
    @JvmField
    var kind: Int = 0

    /**
     * First slot, typed by role: for example a LifecycleRegistry for kind 2, the View for kind 1,
     * a ConnectivityManager for kind 18, the public key Bytes for kind 20, the captured
     * DrawTransform for kind 29 and the WorkRequest UUID for kind 26.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot, typed by role: for example the Handler for kind 2, the lazy InputMethodManager
     * for kind 1, the network listener for kind 18, the MetadataRepo for kind 9 and the lock
     * object for kind 10.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Third slot, typed by role; for several roles it holds mutable state rather than a
     * dependency, such as the main thread's value for the thread-local methods, the last pending
     * DispatchRunnable for kind 2 and the last seen value checked by resetIfChanged.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Slots are filled rotated, not in argument order: with first=a, second=b, third=c the result
     * is primary=c, secondary=a, tertiary=b. The flag parameter is never read; it only gives this
     * overload a signature distinct from the four-argument one below.
     */
    constructor(kind: Int, first: Any?, second: Any?, third: Any?, flag: Boolean) {
        this.kind = kind
        primary = third
        secondary = first
        tertiary = second
    }

    /**
     * Fills the slots in argument order. Roles with no dedicated constructor, such as the ones
     * read by onComplete, onResponse, onFailure, scheduleUpload, encode, showNotification and
     * subscribeToTopic, get their slots through this overload or the rotated one above, so the
     * argument order must match the casts in those methods.
     */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * runCoroutine calls these three in slot order for kind 27: loadTabs, then importTabs, then
     * run, each returning before the next starts.
     */
    constructor(tabs: TabStore, bookmarks: TabSyncer, searches: SearchStore) {
        kind = 27
        primary = tabs
        secondary = bookmarks
        tertiary = searches
    }

    /**
     * Kind 28 feeds the order refresh plan in runCoroutine: primary supplies awaitingOrders,
     * secondary the per-domain lastCheckedAt time, tertiary the current millis. runCoroutine takes
     * that path for any kind other than 27, not only 28.
     */
    constructor(purchases: nh.q0_2, store: q5.h_2, clock: Clock) {
        kind = 28
        primary = purchases
        secondary = store
        tertiary = clock
    }

    /**
     * Kind 17 is the layout handleLink reads: primary submits deep links, secondary posts notices,
     * tertiary navigates to the login route.
     */
    constructor(retryPolicy: SourceSubmitter, dataStore: NoticeBoard, sessionStore: Navigator) {
        kind = 17
        primary = retryPolicy
        secondary = dataStore
        tertiary = sessionStore
    }

    /**
     * Kind 16 is the layout read by openUrl and showLoginError, with the navigator in primary and
     * the submitter in tertiary, and by refresh, with the session in secondary. The submitter sits
     * in tertiary here but in primary for kind 17.
     */
    constructor(accountSync: Navigator, hostResolver: AppSession, retryPolicy: SourceSubmitter) {
        kind = 16
        primary = accountSync
        secondary = hostResolver
        tertiary = retryPolicy
    }

    /**
     * Kind 12 is the layout fetchProductDetails reads: primary issues the HTTP request, secondary
     * is asked for the current user, tertiary holds cached page data keyed by URL.
     */
    constructor(client: ApiClient, repository: Repository, sessionStore: TokenStore) {
        kind = 12
        primary = client
        secondary = repository
        tertiary = sessionStore
    }

    /**
     * Kind 2 for scheduleOnLifecycle. Handler() with no argument binds to the calling thread's
     * Looper, so this constructor must run on a thread that has one, and dispatches then run on
     * that thread. tertiary starts null, so the first scheduleOnLifecycle has no earlier dispatch
     * to run.
     */
    constructor(owner: LifecycleOwner) {
        kind = 2
        primary = LifecycleRegistry(owner)
        secondary = Handler()
    }

    constructor(processor: Any?, backend: ApiClient, sessions: Repository) {
        kind = 24
        primary = processor
        secondary = backend
        tertiary = sessions
    }

    /**
     * Kind 26 builder state for buildWorkRequest: a random id, a WorkSpec naming the worker class
     * with that id, and a tag set that starts with the class's full name. buildWorkRequest
     * replaces the id and the spec after each build, but the same tag set object stays in
     * tertiary.
     */
    constructor(workerClass: Class<*>) {
        kind = 26
        primary = UUID.randomUUID()
        val id = (primary as UUID).toString()
        val name = workerClass.name
        secondary = WorkSpec(id = id, workerClassName = name)
        tertiary = mutableSetOf(workerClass.name)
    }

    /**
     * Kind 1. The InputMethodManager is looked up on first access of the lazy value;
     * LazyThreadSafetyMode.NONE means that first access must not race between threads.
     */
    constructor(view: View) {
        kind = 1
        primary = view
        secondary = lazy(LazyThreadSafetyMode.NONE) { view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
        tertiary = SoftwareKeyboardControllerCompat(view)
    }

    /**
     * Kind 29. The transform is captured from the scope's draw context once, here, and the
     * transform property returns this captured object; size, canvas, density and layoutDirection
     * instead read and write the scope's drawParams on each access.
     */
    constructor(holder: CanvasDrawScope) {
        kind = 29
        tertiary = holder
        primary = holder.drawContext.transform
    }

    constructor(connectivityManager: ConnectivityManager, listener: NetworkObserver.Listener) {
        kind = 18
        primary = connectivityManager
        secondary = listener
        // A network that comes up counts as connected and one that is lost as not.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = updateNetworkState(this@SessionStore, network, true)
            override fun onLost(network: Network) = updateNetworkState(this@SessionStore, network, false)
        }
        tertiary = callback
        // primary and secondary are set before registration because the callback can fire right
        // away on another thread and updateNetworkState reads both. The callback object is kept in
        // tertiary so shutdown can unregister the same instance.
        connectivityManager.registerNetworkCallback(NetworkRequest.Builder().addCapability(12).build(), callback)
    }

    /**
     * Kind 5 copy. copyOf(10) yields a new array of exactly 10 longs, truncating longer sources
     * and zero-padding shorter ones, so the copy never shares arrays with other. other must hold
     * LongArrays in all three slots, as the kind 5 branch of the Int constructor creates.
     */
    constructor(other: SessionStore) {
        kind = 5
        primary = (other.primary as LongArray).copyOf(10)
        secondary = (other.secondary as LongArray).copyOf(10)
        tertiary = (other.tertiary as LongArray).copyOf(10)
    }

    /**
     * Kind 20 holds one Ed25519 public key with an empty output prefix and message suffix, so
     * verifyWithPrefix goes straight to verifySignature. Construction fails in FIPS mode, on a key
     * that is not 32 bytes, and when Ed25519Constants.D is null.
     */
    constructor(publicKey: ByteArray) {
        kind = 20
        val outputPrefix = ByteArray(0)
        val messageSuffix = ByteArray(0)
        if (TinkFipsUtil.useOnlyFips()) {
            throw IllegalStateException(GeneralSecurityException("Can not use Ed25519 in FIPS-mode."))
        }
        if (publicKey.size != 32) {
            throw IllegalArgumentException("Given public key's length is not 32.")
        }
        // After the size check length is 32, so copyLength is 32 and all key bytes go into
        // primary.
        val length = publicKey.size
        val copyLength = if (length > publicKey.size) publicKey.size else length
        primary = Bytes.copyFrom(publicKey, 0, copyLength)
        secondary = outputPrefix
        tertiary = messageSuffix
        // verifySignature multiplies by Ed25519Constants.D when decoding the key, so a null D is
        // rejected here rather than at the first verification.
        if (Ed25519Constants.D == null) {
            throw IllegalStateException("Could not initialize Ed25519.")
        }
    }

    /**
     * Kind 9. secondary and tertiary are assigned before the loop because segmentText walks the
     * trie in secondary and checkGlyph reads the checker in tertiary. Each set element is taken as
     * an IntArray of code points, turned into a String and segmented with maxCount 1 and
     * replaceAll true, so MarkExclusionCallback sees at most the first emoji match in that
     * sequence.
     */
    constructor(metadata: MetadataRepo, loader: EmojiCompat.SpanFactory, glyphChecker: EmojiCompat.GlyphChecker, emojiAsSequences: Set<*>) {
        kind = 9
        primary = loader
        secondary = metadata
        tertiary = glyphChecker
        if (!emojiAsSequences.isEmpty()) {
            for (codePoints in emojiAsSequences as Set<IntArray>) {
                val text = String(codePoints, 0, codePoints.size)
                val callback = EmojiProcessor.MarkExclusionCallback(text)
                segmentText(text, 0, text.length, 1, true, callback)
            }
        }
    }

    /**
     * Kind 6 link in a chain: secondary snapshots the state's value at construction, and
     * hasNoPending later compares the current value with it by identity; tertiary points to the
     * next link or is null at the end.
     */
    constructor(state: State<*>, next: SessionStore?) {
        kind = 6
        primary = state
        tertiary = next
        secondary = state.value
    }

    constructor(kind: Int) {
        this.kind = kind
        // Allocates per-kind containers: 4 a lock for getLocaleList, 5 three zeroed 10-long
        // arrays, 7 three weak maps, 10 an empty thread map plus a lock for the thread-local
        // methods, 13 three DepthSortedSets for dispatchByType, 21 two ordered maps for the
        // expiring caches, 22 nothing. Every other kind, 0 included, gets a listener map in
        // primary for removeListener.
        when (kind) {
            4 -> tertiary = SynchronizedObject()
            5 -> {
                primary = LongArray(10)
                secondary = LongArray(10)
                tertiary = LongArray(10)
            }
            7 -> {
                primary = WeakHashMap<Any?, Any?>()
                secondary = WeakHashMap<Any?, Any?>()
                tertiary = WeakHashMap<Any?, Any?>()
            }
            10 -> {
                primary = AtomicReference(emptyThreadMap)
                secondary = Any()
            }
            13 -> {
                primary = DepthSortedSet(false)
                secondary = DepthSortedSet(false)
                tertiary = DepthSortedSet(false)
            }
            21 -> {
                primary = LinkedHashMap<Any?, Any?>()
                secondary = LinkedHashMap<Any?, Any?>()
            }
            22 -> {}
            else -> primary = MutableScatterMap<String, MutableList<() -> Any?>>()
        }
    }

    /**
     * Walks code points from start to end through the metadata trie, one segment at a time.
     * segmentStart marks where the current candidate began; a failed candidate restarts one code
     * point after it, while a found emoji restarts at the code point that ended it. Example with a
     * trie holding A then B: for xAB, x has no child so action 1 moves to A; A and B walk down to
     * depth 2; the range ends with the match open, and the check after the loops reports 1 to 3.
     * start must lie inside sequence, since its code point is read before any range test.
     */
    fun segmentText(sequence: CharSequence, start: Int, end: Int, maxCount: Int, replaceAll: Boolean, callback: EmojiProcessor.EmojiProcessCallback<*>): Any? {
        val state: EmojiProcessor.ProcessorSm = EmojiProcessor.ProcessorSm((secondary as MetadataRepo).mRootNode, false, null)
        var index = start
        var codePoint = Character.codePointAt(sequence, index)
        var count = 0
        var keepGoing = true
        outer@ while (true) {
            val segmentStart = index
            // The inner loop stops at end, after maxCount reported emojis, or once the callback
            // returns false; control then falls to the open-match check and the return, so the
            // outer loop only repeats through the continue statements.
            inner@ while (index < end && count < maxCount && keepGoing) {
                val children: SparseArray<*>? = state.mCurrentNode.mChildren
                val node = if (children == null) null else children.get(codePoint) as MetadataRepo.Node?
                // 1: reset to this segment's start, 2: keep walking the trie, 3: an emoji was found
                var action: Int
                if (state.mState != 2) {
                    if (node == null) {
                        state.reset()
                        action = 1
                    } else {
                        state.mState = 2
                        state.mCurrentNode = node
                        state.mCurrentDepth = 1
                        action = 2
                    }
                } else if (node != null) {
                    state.mCurrentNode = node
                    state.mCurrentDepth++
                    action = 2
                } else if (codePoint == 65038) {
                    state.reset()
                    action = 1
                } else if (codePoint != 65039) {
                    val current = state.mCurrentNode
                    if (current.mData != null) {
                        // A match of a single code point (state.mCurrentDepth == 1) is reported only when
                        // state.shouldUseEmojiPresentationStyleForSingleCodepoint() also holds. Longer matches are reported as soon as the next
                        // code point has no child node.
                        if (state.mCurrentDepth == 1) {
                            if (!state.shouldUseEmojiPresentationStyleForSingleCodepoint()) {
                                state.reset()
                                action = 1
                            } else {
                                state.mFlushNode = state.mCurrentNode
                                state.reset()
                                action = 3
                            }
                        } else {
                            state.mFlushNode = current
                            state.reset()
                            action = 3
                        }
                    } else {
                        state.reset()
                        action = 1
                    }
                } else {
                    // Code point 65039 with no child while in a match is consumed as part of the
                    // candidate: the index advances but the trie node and depth stay the same.
                    action = 2
                }
                state.mLastCodepoint = codePoint
                when (action) {
                    1 -> {
                        // Backtracking goes to the code point after segmentStart, not to the
                        // current index, so a failed multi-code-point candidate does not swallow
                        // code points that could begin another emoji.
                        index = Character.charCount(Character.codePointAt(sequence, segmentStart)) + segmentStart
                        if (index < end) codePoint = Character.codePointAt(sequence, index)
                        continue@outer
                    }
                    2 -> {
                        // Only this action consumes the current code point; codePoint is refreshed
                        // only while index is still below end, so nothing past end is read.
                        index = Character.charCount(codePoint) + index
                        if (index < end) codePoint = Character.codePointAt(sequence, index)
                        continue@inner
                    }
                    3 -> {
                        // With replaceAll false, a sequence the font can already draw is skipped:
                        // no callback and no count increase. index is not advanced, so the code
                        // point that closed the match starts the next segment.
                        if (!replaceAll && checkGlyph(sequence, segmentStart, index, state.mFlushNode.mData)) continue@outer
                        keepGoing = callback.handleEmoji(sequence, segmentStart, index, state.mFlushNode.mData)
                        // count caps reported emojis at maxCount, and a false return from
                        // handleEmoji ends the inner loop before the next code point.
                        count++
                        continue@outer
                    }
                    else -> continue@inner
                }
            }
            // Handles a match still open when the range ends, with the same rules as inside the
            // loop: a single code point needs the presentation-style test, the count and callback
            // limits still apply, and replaceAll false skips sequences that already have a glyph.
            if (state.mState == 2 && state.mCurrentNode.mData != null && (state.mCurrentDepth > 1 || state.shouldUseEmojiPresentationStyleForSingleCodepoint()) && count < maxCount && keepGoing &&
                (replaceAll || !checkGlyph(sequence, segmentStart, index, state.mCurrentNode.mData))) {
                callback.handleEmoji(sequence, segmentStart, index, state.mCurrentNode.mData)
            }
            // Returns whatever the callback accumulated; the loop's own count is not returned.
            return callback.result
        }
    }

    fun pruneExpired(now: Long) {
        // An entry is dropped once getCachedAmount or getCachedValue would no longer return it.
        (primary as LinkedHashMap<String?, Amount>).entries.removeAll { now < it.value.at || now - it.value.at >= 1800000L }
        (secondary as LinkedHashMap<String?, Payment>).entries.removeAll {
            // Example: a GATEWAY_PAID entry stored at 1000 is dropped at now 301000 (age 300000),
            // while any other value stored at 1000 survives until now reaches 1801000. An entry
            // stamped later than now is also dropped.
            now < it.value.at || now - it.value.at >= (if (it.value.value == "GATEWAY_PAID") 300000L else 1800000L)
        }
    }

    /**
     * A cached amount is returned only for the same domain and within 30 minutes (1800000 ms) of
     * the entry's time. A timestamp later than now also counts as a miss.
     */
    fun getCachedAmount(key: String?, domain: String, now: Long): BigDecimal? {
        val entity = (primary as LinkedHashMap<String?, Amount>)[key]
        val cachedAmountEntity = if (entity != null && entity.domain == domain && now >= entity.at && now - entity.at < 1800000L) {
            entity
        } else null
        return cachedAmountEntity?.value
    }

    /**
     * Same lookup rules as getCachedAmount, but GATEWAY_PAID entries expire after 300000 ms
     * instead of 1800000 ms. Example: stored at 0 with GATEWAY_PAID, now 299999 returns the value
     * and now 300000 returns null; a missing key or an entry for another domain returns null at
     * any time.
     */
    fun getCachedValue(key: String?, domain: String, now: Long): String? {
        val entity = (secondary as LinkedHashMap<String?, Payment>)[key]
        val maxAge = if (entity?.value == "GATEWAY_PAID") 300000L else 1800000L
        val cachedValueEntity = if (entity != null && entity.domain == domain && now >= entity.at && now - entity.at < maxAge) {
            entity
        } else null
        return cachedValueEntity?.value
    }

    /**
     * Schedules a JobInfoSchedulerService job for one transport context. The job id is a checksum
     * of the package name, backend name, priority and extras, so the same context always gets the
     * same id and a later call for it is either skipped or replaces the pending job instead of
     * adding another.
     */
    fun scheduleUpload(transportContext: TransportContext, attemptNumber: Int, force: Boolean) {
        val config = tertiary as SchedulerConfig
        val context = primary as Context
        val serviceComponent = ComponentName(context, JobInfoSchedulerService::class.java)
        val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
        // Adler32 is fed, in order, the UTF-8 package name, the UTF-8 backend name, the priority
        // as four big-endian bytes and the raw extras when present; changing any input or the
        // order gives a different job id.
        val checksum = Adler32()
        checksum.update(context.packageName.toByteArray(Charset.forName("UTF-8")))
        val backendName = transportContext.backendName
        checksum.update(backendName.toByteArray(Charset.forName("UTF-8")))
        val buffer: ByteBuffer = ByteBuffer.allocate(4)
        val priority = transportContext.priority
        checksum.update(buffer.putInt(PriorityMapping.toInt(priority)).array())
        val extras = transportContext.extras
        if (extras != null) checksum.update(extras)
        // checksum.value is an unsigned 32-bit result held in a Long; toInt keeps its low 32 bits,
        // so values above Int.MAX_VALUE become negative job ids.
        val jobId = checksum.value.toInt()
        if (!force) {
            // Without force, a pending job with the same id and an attempt number at least as high
            // makes this call a no-op. The attempt number is read before the id test, and getInt
            // returns 0 for a job without that extra.
            for (jobInfo: JobInfo in jobScheduler.allPendingJobs) {
                val pendingAttempt = jobInfo.extras.getInt("attemptNumber")
                if (jobInfo.id != jobId) continue

                if (pendingAttempt >= attemptNumber) {
                    Logging.d("JobInfoScheduler", "Upload for context %s is already scheduled. Returning...", transportContext)
                    return
                }
                // Only the first job with this id is examined; if its attempt is lower, scheduling
                // continues and the new job replaces it because it uses the same id.
                break
            }
        }

        // The backend's next allowed request time comes from the event store; with no matching row
        // it is 0, and getScheduleDelay receives it together with the attempt number. The cursor
        // is closed in finally even if reading fails.
        val cursor = (secondary as SQLiteEventStore).db.rawQuery("SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
            arrayOf(backendName, PriorityMapping.toInt(priority).toString()))
        val nextRequestMs: Long = try {
            if (cursor.moveToNext()) cursor.getLong(0) else 0L
        } finally {
            cursor.close()
        }

        val builder = JobInfo.Builder(jobId, serviceComponent)
        builder.setMinimumLatency(config.getScheduleDelay(priority, nextRequestMs, attemptNumber))
        val flags = config.getFlags(priority)
        if (flags.contains(SchedulerConfig.Flag.NETWORK_UNMETERED)) builder.setRequiredNetworkType(2)
        else builder.setRequiredNetworkType(1)
        if (flags.contains(SchedulerConfig.Flag.DEVICE_CHARGING)) builder.setRequiresCharging(true)
        if (flags.contains(SchedulerConfig.Flag.DEVICE_IDLE)) builder.setRequiresDeviceIdle(true)

        // The extras carry the attempt number that the duplicate check above reads back from
        // pending jobs, plus the backend name, priority and Base64 extras of the context.
        val bundle = PersistableBundle()
        bundle.putInt("attemptNumber", attemptNumber)
        bundle.putString("backendName", backendName)
        bundle.putInt("priority", PriorityMapping.toInt(priority))
        if (extras != null) bundle.putString("extras", Base64.encodeToString(extras, 0))
        builder.setExtras(bundle)
        val os = arrayOf<Any?>(transportContext, jobId, config.getScheduleDelay(priority, nextRequestMs, attemptNumber), nextRequestMs, attemptNumber)
        val s = "TRuntime.".plus("JobInfoScheduler")
        // The debug message is formatted only when the TRuntime.JobInfoScheduler tag is loggable
        // at debug level.
        if (Log.isLoggable(s, Log.DEBUG)) {
            val format = String.format("Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d", *os)
            Log.d(s, format)
        }
        jobScheduler.schedule(builder.build())
    }

    /**
     * Kind 16 layout: the AppSession sits in secondary.
     */
    fun refresh() {
        (secondary as AppSession).startSession()
    }

    /**
     * The thread whose id equals MainThreadId uses tertiary directly with no lock. All other threads
     * share the snapshot in primary.
     */
    fun setThreadLocalValue(value: Any?) {
        val threadId = Thread.currentThread().id
        if (threadId == MainThreadId) {
            tertiary = value
            return
        }
        // Writers other than the main thread are serialized on the lock object in secondary. When
        // trySet returns true the current ThreadMap is kept; otherwise a new map containing the
        // entry replaces the reference. Readers in getThreadLocalValue take no lock and see either
        // the old or the new map.
        synchronized(secondary as Any) {
            val values = (primary as AtomicReference<*>).get() as ThreadMap
            if (values.trySet(threadId, value)) {
                return
            }
            (primary as AtomicReference<Any?>).set(values.newWith(threadId, value))
        }
    }

    fun setPayload(c1: Canvas) {
        (tertiary as CanvasDrawScope).drawParams.canvas = c1
    }

    fun setHeader(a1: Density) {
        (tertiary as CanvasDrawScope).drawParams.density = a1
    }

    fun setFooter(b1: LayoutDirection) {
        (tertiary as CanvasDrawScope).drawParams.layoutDirection = b1
    }

    /**
     * d1 is a Size in packed form, the same Long that getTimestamp returns and that the size
     * setter passes as value.packedValue.
     */
    fun setTimestamp(d1: Long) {
        (tertiary as CanvasDrawScope).drawParams.size = Size(d1)
    }

    /**
     * primary must be the listener map, secondary the key and tertiary the exact callback to drop.
     * The list is removed from the map first and put back only if callbacks remain, so a key whose
     * last callback is removed disappears from the map. A missing key does nothing.
     */
    fun removeListener() {
        val listeners = primary as MutableScatterMap<String, MutableList<Any?>>

        val list = listeners.remove(secondary as String) as MutableList<Any?>?
        if (list != null) {
            list.remove(tertiary as () -> Any?)
            if (!list.isEmpty()) {
                listeners.set(secondary as String, list)
            }
        }

    }

    /**
     * Checks a signature that may carry an output prefix over a message that may need a suffix
     * appended. The prefix bytes must start the signature; the rest is verified against message
     * followed by suffix. Example: with a 5-byte prefix and a 69-byte signature, bytes 0 to 4 are
     * compared and bytes 5 to 68 go to verifySignature, which requires exactly 64.
     */
    @Throws(GeneralSecurityException::class)
    fun verifyWithPrefix(signature: ByteArray, message: ByteArray) {
        val messageSuffix = tertiary as ByteArray
        val outputPrefix = secondary as ByteArray
        if (outputPrefix.size == 0 && messageSuffix.size == 0) {
            verifySignature(signature, message)
            return
        }
        if (signature.size >= outputPrefix.size) {
            var index = 0
            while (index < outputPrefix.size) {
                if (signature[index] != outputPrefix[index]) {
                    throw GeneralSecurityException("Invalid signature (output prefix mismatch)")
                }
                ++index
            }
            var signedData = message
            if (messageSuffix.size != 0) {
                val parts = arrayOf(message, messageSuffix)
                var totalSize = 0
                for (i in 0 until 2) {
                    val part = parts[i]
                    // Guards the Int sum of the two lengths before allocation; a total above
                    // Int.MAX_VALUE throws instead of wrapping to a negative array size.
                    if (totalSize > Int.MAX_VALUE - part.size) {
                        throw GeneralSecurityException("exceeded size limit")
                    }
                    totalSize += part.size
                }

                val joined = ByteArray(totalSize)
                var offset = 0
                for (i in 0 until 2) {
                    val part = parts[i]
                    System.arraycopy(part, 0, joined, offset, part.size)
                    offset += part.size
                }

                signedData = joined
            }

            verifySignature(Arrays.copyOfRange(signature, outputPrefix.size, signature.size), signedData)
            return
        }
        // A signature shorter than the prefix ends here with the same prefix-mismatch error.
        throw GeneralSecurityException("Invalid signature (output prefix mismatch)")
    }

    /**
     * Kind 18: online when any network the ConnectivityManager knows reports the internet
     * capability; a network whose capabilities are null counts as offline.
     */
    override val isOnline: Boolean get() {
        return (primary as ConnectivityManager).allNetworks.any {
            val capabilities = (primary as ConnectivityManager).getNetworkCapabilities(it)
            capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }

    /**
     * Reads a server-sent event stream from the chat response and forwards each data event into
     * the ProducerScope in secondary. The channel is closed on both paths: normally after the
     * stream finishes, or with the exception when anything in the try block throws, including a
     * non-200 status or an unfinished stream.
     */
    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        Log.d("BackendNetwork", "operation=chat phase=response status=" + response.code)
        try {
            val stream = tertiary as AgentClient
            val producer = secondary as ProducerScope<AgentEvent>
            response.use {
                // A non-200 status becomes the backend's parsed error and is thrown into the catch
                // below, which closes the channel with it; response.use closes the response on the
                // way out.
                if (response.code != 200) {
                    throw stream.backend.parseError(response)
                }
                val contentSubtype = response.body?.contentType()?.subtype
                // Only an event-stream body is read; any other content subtype or a missing body
                // is reported as EmptyBodyException.
                if (contentSubtype != "event-stream") throw EmptyBodyException()
                val source = response.body?.source() ?: throw EmptyBodyException()
                var finished = false
                // Reading stops as soon as the consumer closes the channel, so a cancelled
                // collector does not keep the connection being read.
                while (!producer.channel.isClosedForSend) {
                    val line = try {
                        // readUtf8LineStrict needs a line terminator within 1048576 bytes and
                        // throws EOFException otherwise. End of stream is accepted only after a
                        // done event has set finished; before that it propagates as a failure.
                        source.readUtf8LineStrict(1048576L)
                    } catch (e: EOFException) {
                        if (!finished) throw e
                        break
                    }
                    // Both a bare [DONE] line and data: [DONE], with any surrounding spaces, end
                    // the stream as finished.
                    if (line.removePrefix("data:").trim() == "[DONE]") {
                        finished = true
                        break
                    }
                    // Only lines starting with data: produce events; event:, id:, comment and
                    // blank separator lines are skipped. Each data payload must be a complete JSON
                    // object on that single line, or the stream fails with EmptyBodyException.
                    val event: AgentEvent? = if (line.startsWith("data:", false)) {
                        val payload = line.removePrefix("data:").trimStart()
                        if (payload != "[DONE]") {
                            val json = try {
                                Json.Default.parseToJsonElement(payload).jsonObject
                            } catch (e: Exception) {
                                throw EmptyBodyException()
                            }
                            AgentEvent(stringField("event", json), json)
                        } else null
                    } else null
                    if (event == null) continue
                    // A done event marks the stream finished but is still delivered, and reading
                    // goes on until [DONE], end of stream or channel close.
                    if (event.kind == "done") finished = true

                    val channel = producer
                    // If the non-blocking send fails, the blocking send is used. A failed result
                    // from that send stops reading.
                    val sent = channel.trySend(event)
                    // fall back to a blocking send when the channel is full
                    val outcome = if (!sent.isFailure) {
                        sent
                    } else {
                        channel.trySendBlocking(event)
                    }
                    if (outcome.isFailure) break
                }
                // A stream that ended without done or [DONE] while the consumer still listens is
                // an error, so a cut connection is not taken for a complete answer.
                if (!finished && !producer.channel.isClosedForSend) {
                    throw EmptyBodyException()
                }
            }
            (secondary as ProducerScope<AgentEvent>).channel.close(null)
        } catch (e: Exception) {
            // Every failure closes the channel with the exception. Logging happens only when
            // the call was not cancelled.
            if (!call.isCanceled()) Log.e("stream", e.toString())
            (secondary as ProducerScope<AgentEvent>).channel.close(e)
        }
    }

    /**
     * Cache reset for the two-map layout: tertiary remembers the last value passed in, and any
     * change clears both cache maps. Example: with tertiary 3, resetIfChanged(4) clears and stores
     * 4, a second resetIfChanged(4) keeps the maps, and null equals the initial null so a first
     * call with null clears nothing.
     */
    fun resetIfChanged(value: Int?) {
        if (value != tertiary as Int?) {
            (primary as LinkedHashMap<*, *>).clear()
            (secondary as LinkedHashMap<*, *>).clear()
            tertiary = value
        }
    }

    /**
     * Kind 13: sorts a node into the three DepthSortedSets by the ordinal of the LayoutState.
     * Ordinals 0 and 1 add to primary or secondary and also to tertiary; ordinals 2 and 3 add to
     * tertiary only when the node has a lookahead root, otherwise to primary or secondary.
     * Example: ordinal 3 with no lookahead root goes to secondary alone. Any other ordinal throws.
     */
    fun dispatchByType(entry: LayoutNode, change: LayoutNode.LayoutState) {
        when (change.ordinal) {
            0 -> {
                (primary as DepthSortedSet).add(entry)
                (tertiary as DepthSortedSet).add(entry)
            }
            1 -> {
                (secondary as DepthSortedSet).add(entry)
                (tertiary as DepthSortedSet).add(entry)
            }
            2 -> {
                if (entry.lookaheadRoot != null) (tertiary as DepthSortedSet).add(entry)
                else (primary as DepthSortedSet).add(entry)
            }
            3 -> {
                if (entry.lookaheadRoot != null) (tertiary as DepthSortedSet).add(entry)
                else (secondary as DepthSortedSet).add(entry)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Transport failure before any response: the error is logged under the tag string held in
     * primary's AtomicReference unless the call was cancelled, and the channel is closed with it
     * in both cases so the collector sees the failure.
     */
    override fun onFailure(call: okhttp3.Call, e1: IOException) {
        if (!call.isCanceled()) {
            val tag = (primary as AtomicReference<*>).get()
            Log.e(tag as String, e1.toString())
        }
        (secondary as ProducerScope<AgentEvent>).channel.close(e1)
    }

    /**
     * Builds one WorkRequest from the current id, spec and tags, then checks the spec: an
     * expedited spec may not use content URI triggers, battery-not-low, charging or idle
     * constraints, and may not have an initial delay. These checks run after the request object
     * exists, so a failing check throws and that request is never returned.
     */
    fun buildWorkRequest(): WorkRequest {
        val request = object : WorkRequest(primary as UUID, secondary as WorkSpec, tertiary as Set<String>) {}
        val constraints = (secondary as WorkSpec).constraints
        val hasUnsupportedConstraints = constraints.hasContentUriTriggers() || constraints.requiresBatteryNotLow() || constraints.requiresCharging() || constraints.requiresDeviceIdle()
        val spec = secondary as WorkSpec
        if (spec.expedited) {
            if (hasUnsupportedConstraints) throw IllegalArgumentException("Expedited jobs only support network and storage constraints")
            if (spec.initialDelay > 0L) throw IllegalArgumentException("Expedited jobs cannot be delayed")
        }
        val traceTag = spec.traceTag
        // Without a trace tag, one is derived from the worker class name split on dots, and a single-segment name
        // is used unchanged. Tags of any origin are cut to 127 characters.
        if (traceTag == null) {
            // Example: a worker class a.b.SyncWorker yields the tag SyncWorker; a name with no dot
            // yields itself; a derived or given tag longer than 127 characters keeps its first
            // 127.
            val parts = spec.workerClassName.split(".") as List<*>
            val label = if (parts.size == 1) parts[0] as String else parts.last() as String
            spec.traceTag = if (label.length > 127) label.take(127) else label
        } else if (traceTag.length > 127) {
            (secondary as WorkSpec).traceTag = traceTag.take(127)
        }
        // After each build the builder gets a new random id and a new WorkSpec made from that id
        // and the current spec, so a second build from the same builder produces a request with a
        // different id.
        val id = UUID.randomUUID()
        primary = id
        val idString = id.toString()
        val other = secondary as WorkSpec
        secondary = WorkSpec(idString, other)
        return request
    }

    /**
     * True only for an entry with a lookahead root that is also in primary or secondary. tertiary is
     * not consulted.
     */
    fun hasPendingEntry(entry: LayoutNode): Boolean {
        val isNested = entry.lookaheadRoot != null
        val isTracked = (primary as DepthSortedSet).contains(entry) || (secondary as DepthSortedSet).contains(entry)
        return isNested && isTracked
    }

    @Throws(IOException::class)
    fun encode(value: Any, stream: ByteArrayOutputStream) {
        val encoders = primary as HashMap<*, *>
        // primary maps classes to ObjectEncoders and secondary to ValueEncoders; together with the
        // encoder in tertiary they form one ProtobufDataEncoderContext that writes to stream.
        val context = ProtobufDataEncoderContext(stream, encoders as Map<Class<*>, ObjectEncoder<*>>, secondary as Map<Class<*>, ValueEncoder<*>>, tertiary as ObjectEncoder<Any>)
        // The lookup uses the value's exact runtime class, so a subclass of a registered type
        // finds no encoder and EncodingException is thrown before anything is written.
        val encoder = encoders[value.javaClass] as ObjectEncoder<Any>?
        if (encoder == null) {
            throw EncodingException("No encoder for " + value.javaClass.toString())
        }
        encoder.encode(value, context)
    }

    /**
     * Mirror of setThreadLocalValue: the main thread reads tertiary, every other thread reads its
     * entry from the current ThreadMap snapshot without taking the lock.
     */
    fun getThreadLocalValue(): Any? {
        val threadId = Thread.currentThread().id
        if (threadId == MainThreadId) {
            return tertiary
        }
        val values = (primary as AtomicReference<*>).get() as ThreadMap
        return values.get(threadId)
    }

    fun getConfig(): Canvas {
        return (tertiary as CanvasDrawScope).drawParams.canvas
    }

    /**
     * Kind 4: converts the platform default LocaleList into the Compose LocaleList and caches the
     * result. The cache in secondary is reused only while LocaleList.getDefault returns the very
     * same object as the one in primary, compared by identity, so a new default object causes a
     * new conversion even if its locales are equal. The check and update run under the lock in
     * tertiary.
     */
    fun getLocaleList(): androidx.compose.ui.text.intl.LocaleList {
        val platformLocaleList = LocaleList.getDefault()
        val cached: androidx.compose.ui.text.intl.LocaleList?
        synchronized(tertiary as SynchronizedObject) {
            cached = secondary as androidx.compose.ui.text.intl.LocaleList?
            if (cached == null || platformLocaleList !== primary as LocaleList?) {
                val size = platformLocaleList.size()
                val locales = ArrayList<androidx.compose.ui.text.intl.Locale>(size)
                for (i in 0 until size) {
                    locales.add(androidx.compose.ui.text.intl.Locale(platformLocaleList.get(i)))
                }
                val localeList = androidx.compose.ui.text.intl.LocaleList(locales)
                // primary and secondary are updated together inside the lock, so another thread
                // never pairs a new platform list with an old converted one.
                primary = platformLocaleList
                secondary = localeList
                return localeList
            }
        }
        // Reached only when the cached list was still valid, so cached is non-null here.
        return cached!!
    }

    fun getTimestamp(): Long {
        return (tertiary as CanvasDrawScope).drawParams.size.packedValue
    }

    // Kind 29 is the draw context of the CanvasDrawScope in tertiary.
    override var size: Size
        get() = Size(getTimestamp())
        set(value) = setTimestamp(value.packedValue)
    override var canvas: Canvas
        get() = getConfig()
        set(value) = setPayload(value)
    override var density: Density
        get() = (tertiary as CanvasDrawScope).drawParams.density
        set(value) = setHeader(value)
    override var layoutDirection: LayoutDirection
        get() = (tertiary as CanvasDrawScope).drawParams.layoutDirection
        set(value) = setFooter(value)
    /**
     * Returns the transform captured in the constructor; it is not re-read from the scope's draw
     * context on each access.
     */
    override val transform: DrawTransform
        get() = primary as DrawTransform

    /**
     * Builds and posts a notification from the NotificationParams in tertiary, using the
     * FirebaseMessagingService in secondary as context and the ExecutorService in primary for the
     * image download. It returns false only when the keyguard is not restricting input and this
     * process is found with importance 100; otherwise it returns true, also when the message asks
     * for no UI.
     */
    fun showNotification(): Boolean {
        if ((tertiary as NotificationParams).getBoolean("gcm.n.noui")) return true
        val service = secondary as FirebaseMessagingService
        val keyguardManager = service.getSystemService("keyguard") as KeyguardManager
        // A restricted keyguard skips the process check entirely. The loop stops at this process's
        // entry; a missing entry or a null process list also continues to building the
        // notification.
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            val myPid = android.os.Process.myPid()
            val activityManager = service.getSystemService("activity") as ActivityManager
            val processes = activityManager.runningAppProcesses
            if (processes != null) {
                for (processInfo in processes) {
                    if (processInfo.pid == myPid) {
                        if (processInfo.importance == 100)
                            return false
                        else
                            break
                    }
                }
            }
        }
        // The image download starts before the rest of the notification is built so it runs on the
        // executor meanwhile; it is awaited near the end with a time limit. A malformed URL only
        // logs, and the notification goes on without an image.
        val imageUrl = (tertiary as NotificationParams).getString("gcm.n.image")
        val download: ImageDownload? = if (!TextUtils.isEmpty(imageUrl)) {
            try {
                ImageDownload.create(imageUrl)
            } catch (e1: MalformedURLException) {
                Log.w("FirebaseMessaging", "Not downloading image, bad URL: $imageUrl")
                null
            }
        } else null
        if (download != null) {
            val executor = primary as ExecutorService
            download.start(executor)
        }

        val context = secondary as FirebaseMessagingService
        val params = tertiary as NotificationParams
        val packageManager = context.packageManager
        val packageName = context.packageName
        // Manifest meta-data supplies the default channel, icon and color; when it cannot be read,
        // Bundle.EMPTY makes those lookups return their defaults.
        val metaData: Bundle = try {
            val applicationInfo = packageManager.getApplicationInfo(packageName, 128)
            applicationInfo?.metaData ?: Bundle.EMPTY
        } catch (e1: PackageManager.NameNotFoundException) {
            Log.w("FirebaseMessaging", "Couldn't get own application info: $e1")
            Bundle.EMPTY
        }

        // Channel choice when the target SDK is 26 or higher: the requested channel if the app
        // created it, else the manifest default channel if created, else the fallback channel id,
        // created here if missing with the label from the fcm_fallback_notification_channel_label
        // string or Misc. A requested or manifest channel that does not exist only logs a warning
        // before falling through.
        var channelId: String? = params.getString("gcm.n.android_channel_id")
        run channel@{
            try {
                if (context.packageManager.getApplicationInfo(context.packageName, 0).targetSdkVersion < 26) {
                    channelId = null
                    return@channel
                }
            } catch (e1: PackageManager.NameNotFoundException) {
                channelId = null
                return@channel
            }
            val notificationManager = context.getSystemService(NotificationManager::class.java)!!
            if (!TextUtils.isEmpty(channelId)) {
                if (notificationManager.getNotificationChannel(channelId) != null) {
                    return@channel
                }
                Log.w("FirebaseMessaging", "Notification Channel requested (" + channelId + ") has not been created by the app. Manifest configuration, or default, value will be used.")
            }
            channelId = metaData.getString("com.google.firebase.messaging.default_notification_channel_id")
            if (!TextUtils.isEmpty(channelId)) {
                if (notificationManager.getNotificationChannel(channelId) != null) {
                    return@channel
                }
                Log.w("FirebaseMessaging", "Notification Channel set in AndroidManifest.xml has not been created by the app. Default value will be used.")
            } else {
                Log.w("FirebaseMessaging", "Missing Default Notification Channel metadata in AndroidManifest. Default value will be used.")
            }
            channelId = "fcm_fallback_notification_channel"
            if (notificationManager.getNotificationChannel("fcm_fallback_notification_channel") == null) {
                val labelId = context.resources.getIdentifier("fcm_fallback_notification_channel_label", "string", context.packageName)
                val label = if (labelId == 0) {
                    Log.e("FirebaseMessaging", "String resource \"fcm_fallback_notification_channel_label\" is not found. Using default string channel name.")
                    "Misc"
                } else {
                    context.getString(labelId)
                }
                notificationManager.createNotificationChannel(NotificationChannel("fcm_fallback_notification_channel", label, 3))
            }
        }

        // The shared counter gives each PendingIntent created below a new request code, so content
        // and delete intents of different notifications do not overwrite each other.
        val requestCodes = CommonNotificationBuilder.requestCodeProvider
        val appPackage = context.packageName
        val resources = context.resources
        val appPackageManager = context.packageManager
        val builder = NotificationCompat.Builder(context, channelId!!)
        // Title and body may come as plain strings or as localized resource keys; an empty body
        // sets no text, and a non-empty body is also shown expanded through BigTextStyle.
        val title = params.getPossiblyLocalizedString(resources, appPackage, "gcm.n.title")
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title)
        }

        val body = params.getPossiblyLocalizedString(resources, appPackage, "gcm.n.body")
        if (!TextUtils.isEmpty(body)) {
            builder.setContentText(body)
            val style = NotificationCompat.BigTextStyle()
            style.bigText(body)
            builder.setStyle(style)
        }

        // Small icon fallback chain: the named drawable, then the named mipmap, then the manifest
        // default icon, then the app's own icon, and finally the system default app icon, so
        // iconId is never 0 when it reaches setSmallIcon.
        val iconName = params.getString("gcm.n.icon")
        var iconId = 0
        run icon@{
            if (!TextUtils.isEmpty(iconName)) {
                iconId = resources.getIdentifier(iconName, "drawable", appPackage)
                if (iconId != 0) return@icon
                iconId = resources.getIdentifier(iconName, "mipmap", appPackage)
                if (iconId != 0) return@icon
                Log.w("FirebaseMessaging", "Icon resource " + iconName + " not found. Notification will use default icon.")
            }
            iconId = metaData.getInt("com.google.firebase.messaging.default_notification_icon", 0)
            if (iconId == 0) {
                try {
                    iconId = appPackageManager.getApplicationInfo(appPackage, 0).icon
                } catch (e1: PackageManager.NameNotFoundException) {
                    Log.w("FirebaseMessaging", "Couldn't get own application info: $e1")
                }
            }
            if (iconId == 0) {
                iconId = android.R.drawable.sym_def_app_icon
            }
        }
        builder.setSmallIcon(iconId)

        // sound2 takes precedence over sound. An empty name sets no sound; a name other than
        // default that matches a raw resource plays that file through an android.resource URI;
        // default or an unknown name falls back to RingtoneManager.getDefaultUri.
        var soundName = params.getString("gcm.n.sound2")
        if (TextUtils.isEmpty(soundName)) {
            soundName = params.getString("gcm.n.sound")
        }
        val soundUri: Uri? = if (TextUtils.isEmpty(soundName)) {
            null
        } else if ("default" != soundName && resources.getIdentifier(soundName, "raw", appPackage) != 0) {
            Uri.parse("android.resource://$appPackage/raw/$soundName")
        } else {
            RingtoneManager.getDefaultUri(2)
        }
        if (soundUri != null) {
            builder.setSound(soundUri)
        }

        // Tap target: a click_action builds an intent with that action restricted to this package;
        // otherwise link_android, then link, opens a VIEW intent for that URI in this package;
        // otherwise the app's launch intent is used, which may be null and leaves the notification
        // without a content intent.
        val clickAction = params.getString("gcm.n.click_action")
        val intent: Intent? = if (!TextUtils.isEmpty(clickAction)) {
            val actionIntent = Intent(clickAction)
            actionIntent.setPackage(appPackage)
            actionIntent.flags = 268435456
            actionIntent
        } else {
            var link = params.getString("gcm.n.link_android")
            if (TextUtils.isEmpty(link)) {
                link = params.getString("gcm.n.link")
            }
            val linkUri = if (!TextUtils.isEmpty(link)) Uri.parse(link) else null
            if (linkUri != null) {
                val viewIntent = Intent("android.intent.action.VIEW")
                viewIntent.setPackage(appPackage)
                viewIntent.setData(linkUri)
                viewIntent
            } else {
                val launchIntent = appPackageManager.getLaunchIntentForPackage(appPackage)
                if (launchIntent == null) {
                    Log.w("FirebaseMessaging", "No activity found to launch app")
                }
                launchIntent
            }
        }
        val contentIntent: PendingIntent? = if (intent == null) {
            null
        } else {
            // Reserved keys are removed from a copy of the data while iterating the original's key
            // set, so removal never touches the set being iterated. Keys starting with google.c.,
            // gcm.n. or gcm.notification. are stripped; all other keys become intent extras.
            intent.addFlags(67108864)
            val data = params.paramsWithReservedKeysRemoved()
            val extras = Bundle(data)
            for (key in data.keySet()) {
                if (!key.startsWith("google.c.") && !key.startsWith("gcm.n.") && !key.startsWith("gcm.notification.")) {
                    continue
                }
                extras.remove(key)
            }
            intent.putExtras(extras)
            // With google.c.a.e set, analytics data rides along in the tap intent, and a delete
            // intent is also created below.
            if (params.getBoolean("google.c.a.e")) {
                intent.putExtra("gcm.n.analytics_data", params.paramsForAnalyticsIntent())
            }
            PendingIntent.getActivity(context, requestCodes.incrementAndGet(), intent, 1140850688)
        }
        builder.setContentIntent(contentIntent)

        // The dismiss intent is wrapped under the wrapped_intent extra of a RECEIVE broadcast
        // limited to this package, so dismissal arrives as a broadcast to the app itself.
        val deleteIntent: PendingIntent? = if (!params.getBoolean("google.c.a.e")) {
            null
        } else {
            val dismissIntent = Intent("com.google.firebase.messaging.NOTIFICATION_DISMISS").putExtras(params.paramsForAnalyticsIntent())
            PendingIntent.getBroadcast(context, requestCodes.incrementAndGet(),
                Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.packageName)
                    .putExtra("wrapped_intent", dismissIntent), 1140850688)
        }
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent)
        }

        // Color fallback: parse the message color; an unparsable or absent value falls back to the
        // manifest's default color resource; a missing or unresolvable resource leaves the color
        // unset.
        val colorName = params.getString("gcm.n.color")
        var color: Int? = null
        run color@{
            if (!TextUtils.isEmpty(colorName)) {
                try {
                    color = Color.parseColor(colorName)
                    return@color
                } catch (e1: IllegalArgumentException) {
                    Log.w("FirebaseMessaging", "Color is invalid: $colorName. Notification will use default color.")
                }
            }
            val colorRes = metaData.getInt("com.google.firebase.messaging.default_notification_color", 0)
            color = if (colorRes != 0) {
                try {
                    context.getColor(colorRes)
                } catch (e1: Resources.NotFoundException) {
                    Log.w("FirebaseMessaging", "Cannot find the color resource referenced in AndroidManifest.")
                    null
                }
            } else null
        }
        val resolvedColor = color
        if (resolvedColor != null) {
            builder.setColor(resolvedColor)
        }
        // sticky inverts auto-cancel, so a sticky notification stays after being tapped.
        builder.setAutoCancel(!params.getBoolean("gcm.n.sticky"))
        builder.setLocalOnly(params.getBoolean("gcm.n.local_only"))

        val ticker = params.getString("gcm.n.ticker")
        if (ticker != null) {
            builder.setTicker(ticker)
        }

        // Out-of-range integers are logged and ignored instead of passed on: priority must be -2
        // to 2, visibility -1 to 1 and the count 0 or more. Example: a priority of 3 logs a
        // warning and leaves the builder's priority untouched.
        var priority = params.getInteger("gcm.n.notification_priority")
        if (priority != null && (priority < -2 || priority > 2)) {
            Log.w("FirebaseMessaging", "notificationPriority is invalid $priority. Skipping setting notificationPriority.")
            priority = null
        }
        if (priority != null) {
            builder.setPriority(priority)
        }
        var visibility = params.getInteger("gcm.n.visibility")
        if (visibility != null && (visibility < -1 || visibility > 1)) {
            Log.w("NotificationParams", "visibility is invalid: $visibility. Skipping setting visibility.")
            visibility = null
        }
        if (visibility != null) {
            builder.setVisibility(visibility)
        }
        var notificationCount = params.getInteger("gcm.n.notification_count")
        if (notificationCount != null && notificationCount < 0) {
            Log.w("FirebaseMessaging", "notificationCount is invalid: $notificationCount. Skipping setting notificationCount.")
            notificationCount = null
        }
        if (notificationCount != null) {
            builder.setNumber(notificationCount)
        }

        val eventTime = params.getLong("gcm.n.event_time")
        if (eventTime != null) {
            builder.setShowWhen(true)
            builder.setWhen(eventTime)
        }
        val vibrateTimings = params.vibrateTimings
        if (vibrateTimings != null) {
            builder.setVibrate(vibrateTimings)
        }
        val lightSettings = params.lightSettings
        if (lightSettings != null) {
            val argb = lightSettings[0]
            val onMs = lightSettings[1]
            val offMs = lightSettings[2]
            builder.setLights(argb, onMs, offMs)
        }
        // Default flags combine bitwise: sound gives 1, vibrate 2, lights 4, so sound plus lights
        // gives 5; with none set, 0 is passed.
        var defaults = if (params.getBoolean("gcm.n.default_sound")) 1 else 0
        if (params.getBoolean("gcm.n.default_vibrate_timings")) {
            defaults = defaults or 2
        }
        if (params.getBoolean("gcm.n.default_light_settings")) {
            defaults = defaults or 4
        }
        builder.setDefaults(defaults)

        val tagValue = params.getString("gcm.n.tag")
        // Without a tag, the uptime-based tag makes each notification distinct, since notify below
        // uses id 0 for all of them; a message with a tag replaces an earlier notification with
        // the same tag.
        val tag = if (TextUtils.isEmpty(tagValue)) {
            "FCM-Notification:" + SystemClock.uptimeMillis()
        } else tagValue

        // Waits at most 5 seconds for the image. On success the bitmap becomes the large icon and
        // a big picture whose expanded large icon is cleared; on failure, interruption or timeout
        // the notification is shown without an image. Interruption restores the thread's interrupt
        // flag, and interruption or timeout close the download.
        if (download != null) {
            try {
                val task = download.task
                checkNotNull(task)
                // Tasks.await blocks the calling thread, so showNotification must not run on the
                // main thread.
                val bitmap = Tasks.await(task, 5L, TimeUnit.SECONDS) as Bitmap?
                val largeIcon: IconCompat? = if (bitmap == null) null else IconCompat.createWithBitmap(bitmap)
                builder.setLargeIcon(bitmap)
                val style = NotificationCompat.BigPictureStyle()
                val picture: IconCompat? = if (bitmap == null) null else IconCompat.createWithBitmap(bitmap)
                style.bigPicture(bitmap)
                style.bigLargeIcon(null as Bitmap?)
                builder.setStyle(style)
            } catch (e: ExecutionException) {
                Log.w("FirebaseMessaging", "Failed to download image: " + e.cause)
            } catch (e: InterruptedException) {
                Log.w("FirebaseMessaging", "Interrupted while downloading image, showing notification without it")
                download.close()
                Thread.currentThread().interrupt()
            } catch (e: TimeoutException) {
                Log.w("FirebaseMessaging", "Failed to download image in time, showing notification without it")
                download.close()
            }
        }

        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Showing notification")
        }
        val notificationManager = (secondary as FirebaseMessagingService).getSystemService("notification") as NotificationManager
        // Posted under the chosen tag with id 0 through the service's NotificationManager.
        notificationManager.notify(tag, 0, builder.build())
        return true
    }

    /**
     * Completion handler for one Rpc request: removes the request's key from the owner's zze map
     * under that map's lock, then cancels the timeout future without interrupting it if it is
     * already running.
     */
    override fun onComplete(task: Task<Any?>) {
        val owner = primary as Rpc
        val key = secondary as String
        val timeout = tertiary as ScheduledFuture<*>
        val pending = owner.zze
        synchronized(pending) { pending.remove(key) }
        timeout.cancel(false)
    }

    /**
     * Bits 0-1 of metadata's cache field cache the glyph lookup: 0 means not checked, 1 means no glyph, 2
     * means has glyph. Bit 2 is kept. For example, a cache of 4 with a glyph becomes 6, so later calls
     * return true without calling hasGlyph.
     */
    fun checkGlyph(sequence: CharSequence, start: Int, end: Int, metadata: TypefaceEmojiRasterizer): Boolean {
        if ((metadata.mCache and 3) == 0) {
            val glyphChecker = tertiary as EmojiCompat.GlyphChecker
            metadata.compatAdded
            // The checker in tertiary must be a DefaultGlyphChecker; any other GlyphChecker fails
            // this cast.
            val defaultChecker = glyphChecker as DefaultGlyphChecker
            // A per-thread StringBuilder, created on a thread's first use and cleared on each
            // call, holds the chars from start to end so no new builder is allocated per lookup.
            val builders = DefaultGlyphChecker.sStringBuilder as ThreadLocal<StringBuilder?>
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val builder = builders.get()!!
            builder.setLength(0)
            for (index in start until end) {
                builder.append(sequence[index])
            }
            val hasGlyph = defaultChecker.mTextPaint.hasGlyph(builder.toString())
            val kept = metadata.mCache and 4
            metadata.mCache = if (hasGlyph) kept or 2 else kept or 1
        }
        return (metadata.mCache and 3) == 2
    }

    /**
     * Kind 12: posts a product to the ingest endpoint together with reviews and similar products
     * cached for its page, and throws the backend's parsed error on any status other than 200.
     */
    suspend fun fetchProductDetails(product: ProductIngest) {
        (secondary as Repository).currentUser()
        val backend = primary as ApiClient
        val client = backend.httpClient
        val collector = tertiary as TokenStore
        val pageUrl = product.url
        val productId = product.id
        // The cached entry for the page URL is used only when its product_id matches this product,
        // so data cached for another product at the same URL is not sent. The lookup runs under
        // the TokenStore's lock.
        val collected: JsonObject? = synchronized(collector) {
            val entry = collector.entries.get(pageUrl) as Pair<*, *>?
            val json = entry?.first as JsonObject?
            if (json == null || TokenStore.field("product_id", json) != productId) null else json
        }
        val body = JsonObjectBuilder()
        body.put("product", buildJsonObject {
            put("product_id", product.id)
            put("name", product.name)
            put("url", product.url)
            put("price", product.price)
            put("brand", product.brand)
            put("marketplace", product.marketplace)
        })
        // Missing or non-array fields become empty arrays, and lists are cut to the first 200
        // reviews and 20 similar products. Example: 350 cached reviews send the first 200.
        val reviews = collected?.get("reviews") as JsonElement?
        body.put("reviews", JsonArray((((reviews as? JsonArray) ?: emptyList<JsonElement>()) as Iterable<JsonElement>).take(200)))
        val similarProducts = collected?.get("similar_products") as JsonElement?
        body.put("similar_products", JsonArray((((similarProducts as? JsonArray) ?: emptyList<JsonElement>()) as Iterable<JsonElement>).take(20)))
        val request = backend.buildRequest("/v1/products/ingest", "POST", body.build())
        // Cancelling the coroutine cancels the OkHttp call; the call's result reaches the
        // coroutine through ResponseCallback.
        val response = suspendCancellableCoroutine<okhttp3.Response> { continuation ->
            val call = client.newCall(request)
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(ResponseCallback(continuation))
        }
        (response as Closeable).use {
            val httpResponse = it as okhttp3.Response
            // The response is closed by use whether or not the status check throws.
            if (httpResponse.code != 200) {
                throw backend.parseError(httpResponse)
            }
        }
    }

    /**
     * Kind 27 refreshes tabs in three steps and returns Unit. Any other kind builds an
     * OrderRefreshPlan from the awaiting orders, or returns null when there are none.
     */
    suspend fun runCoroutine(): Any? {
        when (kind) {
            27 -> {
                (primary as TabStore).loadTabs()
                (secondary as TabSyncer).importTabs()
                (tertiary as SearchStore).run()
                return Unit
            }
            else -> {
                val purchases = (primary as nh.q0_2).awaitingOrders() ?: return null
                val links = ArrayList<ph.d_2>()
                for (entry in purchases.orderIds.entries) {
                    val domain = entry.key as String
                    val ids = entry.value as List<*>
                    val lastChecked = (secondary as q5.h_2).lastCheckedAt(purchases.accountId, domain)
                    // The clock is read per domain. Example: last checked at 0 and now 7199999
                    // skips the domain, now 7200000 offers it again, and a domain never checked is
                    // always offered.
                    val now = (tertiary as Clock).millis()
                    // order pages are offered again at most every two hours per domain
                    val link: ph.d_2? = if (lastChecked == null || now - lastChecked >= 7200000L) {
                        // Domains that are not known marketplaces yield no URLs. One domain always gets a
                        // fixed archive page regardless of ids. The others get one page per order
                        // id.
                        val urls: List<String> = if (!MarketplaceDomains.isKnownMarketplace(domain)) {
                            emptyList<String>()
                        } else if (domain == "wildberries.ru") {
                            listOf("https://www.wildberries.ru/lk/myorders/archive")
                        } else {
                            // Ids are deduplicated, kept only if they are 1 to 64 letters, digits,
                            // underscores or hyphens, and capped at five. Example: ids a1, a1, bad
                            // id, b2 give a1 and b2, since bad id contains a space.
                            val matching = ArrayList<Any?>()
                            for (candidate in ids.distinct() as Iterable<*>) {
                                val orderId = candidate as String
                                val pattern = Pattern.compile("[A-Za-z0-9_-]{1,64}")
                                if (pattern.matcher(orderId).matches()) {
                                    matching.add(candidate)
                                }
                            }
                            (matching.take(5) as Iterable<*>).map { candidate ->
                                val orderId = candidate as String
                                // Any known domain not matched by the two comparisons here gets
                                // the template of the middle branch.
                                if (domain == "ozon.ru") {
                                    "https://www.ozon.ru/my/orderdetails/?order=" + orderId
                                } else if (domain != "market.yandex.ru") {
                                    "https://www.lamoda.ru/sales/order/view/order_id/" + orderId + "/"
                                } else {
                                    "https://market.yandex.ru/my/order/" + orderId
                                }
                            }
                        }
                        // A domain whose URL list ends up empty contributes no link, so the plan
                        // lists only domains with at least one URL.
                        val nonEmptyUrls = if (urls.isEmpty()) null else urls
                        if (nonEmptyUrls != null) ph.d_2(domain, nonEmptyUrls) else null
                    } else null
                    if (link != null) {
                        links.add(link)
                    }
                }
                return OrderRefreshPlan(purchases.accountId, links)
            }
        }
    }

    /**
     * True when any of the three DepthSortedSets holds a node.
     */
    fun hasAnyEntries(): Boolean {
        return !((primary as DepthSortedSet).isEmpty() && (tertiary as DepthSortedSet).isEmpty() && (secondary as DepthSortedSet).isEmpty())
    }

    /**
     * Pairs with the registration in the kind 18 constructor; call it once per instance.
     */
    override fun shutdown() {
        (primary as ConnectivityManager).unregisterNetworkCallback(tertiary as ConnectivityManager.NetworkCallback)
    }

    /**
     * Walks the kind 6 chain: a link whose state value is no longer the identical object to its
     * snapshot returns true at once. An unchanged link defers to the next link, and an unchanged
     * last link returns false. Example: A unchanged and B changed gives true; A and B both
     * unchanged gives false.
     */
    fun hasNoPending(): Boolean {
        if ((primary as State<*>).value === secondary) {
            val next = tertiary as SessionStore?
            if (next == null || !next.hasNoPending()) {
                return false
            }
        }
        return true
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 25 renders only the non-null parts; for example a request with only an action X
            // becomes NavDeepLinkRequest{ action=X }. Other kinds use Any.toString.
            25 -> {
                val mimeType = tertiary as String?
                val action = secondary as String?
                val sb = StringBuilder()
                sb.append("NavDeepLinkRequest")
                sb.append("{")
                val uri = primary as Uri?
                if (uri != null) {
                    sb.append(" uri=")
                    sb.append(uri.toString())
                }
                if (action != null) {
                    sb.append(" action=")
                    sb.append(action)
                }
                if (mimeType != null) {
                    sb.append(" mimetype=")
                    sb.append(mimeType)
                }
                sb.append(" }")
                sb.toString()
            }
            else -> super.toString()
        }
    }

    // Ed25519 signature check against the public key held in primary
    @Throws(GeneralSecurityException::class)
    fun verifySignature(signature: ByteArray, message: ByteArray) {
        // The signature is R, its first 32 bytes, followed by s, its last 32. It passes only when
        // s is below the group order and the encoding of s·B − h·A equals R, with h the SHA-512 of
        // R, the key and the message reduced modulo the order.
        if (signature.size != 64) {
            throw GeneralSecurityException("The length of the signature is not 64.")
        }
        // The key bytes are copied into a fresh array that is both hashed and decoded below.
        val keyBytes = (primary as Bytes).toByteArray()
        val publicKey = ByteArray(keyBytes.size)
        System.arraycopy(keyBytes, 0, publicKey, 0, keyBytes.size)

        if (signature.size == 64) {
            val sBytes = Arrays.copyOfRange(signature, 32, 64)
            // The scalar s (the last 32 bytes, little-endian) is compared with the group order from the most
            // significant byte down. Only a strictly smaller s reaches the hash and point checks.
            // An equal s leaves the loop without a match, and a larger one breaks out; both end in
            // the final "Signature check failed." exception.
            check@ for (index in 31 downTo 0) {
                val sByte = sBytes[index].toInt() and 0xff
                val orderByte = Ed25519.GROUP_ORDER[index].toInt() and 0xff
                if (sByte != orderByte) {
                    if (sByte < orderByte) {
                        // h = SHA-512(R ‖ A ‖ M): the first 32 signature bytes, then the public
                        // key, then the message, in that order.
                        val digest = EngineFactory.MESSAGE_DIGEST.getInstance("SHA-512")
                        digest.update(signature, 0, 32)
                        digest.update(publicKey)
                        digest.update(message)
                        val h = digest.digest()
                        // reduce the 64-byte hash modulo the group order, in 21-bit limbs
                        val s1 = Ed25519.load3(h, 0) and 0x1fffffL
                        val s2 = (Ed25519.load4(h, 2) shr 5) and 0x1fffffL
                        val s3 = (Ed25519.load3(h, 5) shr 2) and 0x1fffffL
                        val s4 = (Ed25519.load4(h, 7) shr 7) and 0x1fffffL
                        val s5 = (Ed25519.load4(h, 10) shr 4) and 0x1fffffL
                        val s6 = (Ed25519.load3(h, 13) shr 1) and 0x1fffffL
                        val s7 = (Ed25519.load4(h, 15) shr 6) and 0x1fffffL
                        val s8 = (Ed25519.load3(h, 18) shr 3) and 0x1fffffL
                        val s10 = Ed25519.load3(h, 21) and 0x1fffffL
                        val s11 = (Ed25519.load4(h, 23) shr 5) and 0x1fffffL
                        val s12 = (Ed25519.load3(h, 26) shr 2) and 0x1fffffL
                        val s13 = (Ed25519.load4(h, 28) shr 7) and 0x1fffffL
                        val s14 = (Ed25519.load4(h, 31) shr 4) and 0x1fffffL
                        val s15 = (Ed25519.load3(h, 34) shr 1) and 0x1fffffL
                        val s16 = (Ed25519.load4(h, 36) shr 6) and 0x1fffffL
                        val s17 = (Ed25519.load3(h, 39) shr 3) and 0x1fffffL
                        val s18 = Ed25519.load3(h, 42) and 0x1fffffL
                        val s19 = (Ed25519.load4(h, 44) shr 5) and 0x1fffffL
                        val s20 = (Ed25519.load3(h, 47) shr 2) and 0x1fffffL
                        val s21 = (Ed25519.load4(h, 49) shr 7) and 0x1fffffL
                        val s22 = (Ed25519.load4(h, 52) shr 4) and 0x1fffffL
                        val s23 = (Ed25519.load3(h, 55) shr 1) and 0x1fffffL
                        val s24 = (Ed25519.load4(h, 57) shr 6) and 0x1fffffL
                        val s25 = Ed25519.load4(h, 60) shr 3
                        val s26 = s18 - s25 * 683901L
                        val s27 = s25 * 136657L + s17 - s24 * 683901L
                        val s28 = s24 * 136657L + (s16 - s25 * 997805L) - s23 * 683901L
                        val s29 = s23 * 136657L + (s25 * 654183L + s15 - s24 * 997805L) - s22 * 683901L
                        val s30 = s22 * 136657L + (s24 * 654183L + (s25 * 470296L + s14) - s23 * 997805L) - s21 * 683901L
                        val s31 = s20 * 666643L + s7
                        val s32 = s20 * 654183L + (s21 * 470296L + (s22 * 666643L + s10))
                        val s33 = s20 * 136657L + (s22 * 654183L + (s23 * 470296L + (s24 * 666643L + s12)) - s21 * 997805L)
                        // Each (v + 1048576) shr 21 step rounds a limb to the nearest multiple of
                        // 2^21 and carries the quotient into the next limb, keeping every limb
                        // small enough that the following multiplications by the fixed constants
                        // stay inside a Long.
                        val s34 = (s31 + 1048576L) shr 21
                        val s35 = s20 * 470296L + (s21 * 666643L + s8) + s34
                        val s36 = s31 - (s34 shl 21)
                        val s37 = (s32 + 1048576L) shr 21
                        val s38 = s21 * 654183L + (s22 * 470296L + (s23 * 666643L + s11)) - s20 * 997805L + s37
                        val s39 = (s33 + 1048576L) shr 21
                        val s40 = s21 * 136657L + (s23 * 654183L + (s24 * 470296L + (s25 * 666643L + s13)) - s22 * 997805L) - s20 * 683901L + s39
                        val s41 = s33 - (s39 shl 21)
                        val s42 = (s30 + 1048576L) shr 21
                        val s43 = s29 + s42
                        val s44 = (s28 + 1048576L) shr 21
                        val s45 = s27 + s44
                        val s46 = (s26 + 1048576L) shr 21
                        val s47 = s19 + s46
                        val s48 = (s35 + 1048576L) shr 21
                        val s49 = s32 - (s37 shl 21) + s48
                        val s50 = s35 - (s48 shl 21)
                        val s51 = (s38 + 1048576L) shr 21
                        val s52 = (s40 + 1048576L) shr 21
                        val s53 = s30 - (s42 shl 21) + s52
                        val s54 = s40 - (s52 shl 21)
                        val s55 = (s43 + 1048576L) shr 21
                        val s56 = s28 - (s44 shl 21) + s55
                        val s57 = s43 - (s55 shl 21)
                        val s58 = (s45 + 1048576L) shr 21
                        val s59 = s26 - (s46 shl 21) + s58
                        val s60 = s45 - (s58 shl 21)
                        val s61 = s41 + s51 - s47 * 683901L
                        val s62 = s47 * 136657L + (s38 - (s51 shl 21)) - s59 * 683901L
                        val s63 = s59 * 136657L + (s49 - s47 * 997805L) - s60 * 683901L
                        val s64 = s60 * 136657L + (s47 * 654183L + s50 - s59 * 997805L) - s56 * 683901L
                        val s65 = s56 * 136657L + (s59 * 654183L + (s47 * 470296L + s36) - s60 * 997805L) - s57 * 683901L
                        val s66 = s53 * 666643L + s1
                        val s67 = s53 * 654183L + (s57 * 470296L + (s56 * 666643L + s3))
                        val s68 = s53 * 136657L + (s56 * 654183L + (s60 * 470296L + (s59 * 666643L + s5)) - s57 * 997805L)
                        val s69 = (s66 + 1048576L) shr 21
                        val s70 = s53 * 470296L + (s57 * 666643L + s2) + s69
                        val s71 = s66 - (s69 shl 21)
                        val s72 = (s67 + 1048576L) shr 21
                        val s73 = s57 * 654183L + (s56 * 470296L + (s60 * 666643L + s4)) - s53 * 997805L + s72
                        val s74 = s67 - (s72 shl 21)
                        val s75 = (s68 + 1048576L) shr 21
                        val s76 = s57 * 136657L + (s60 * 654183L + (s59 * 470296L + (s47 * 666643L + s6)) - s56 * 997805L) - s53 * 683901L + s75
                        val s77 = s68 - (s75 shl 21)
                        val s78 = (s65 + 1048576L) shr 21
                        val s79 = s64 + s78
                        val s80 = s65 - (s78 shl 21)
                        val s81 = (s63 + 1048576L) shr 21
                        val s82 = s62 + s81
                        val s83 = s63 - (s81 shl 21)
                        val s84 = (s61 + 1048576L) shr 21
                        val s85 = s54 + s84
                        val s86 = s61 - (s84 shl 21)
                        val s87 = (s70 + 1048576L) shr 21
                        val s88 = s74 + s87
                        val s89 = s70 - (s87 shl 21)
                        val s90 = (s73 + 1048576L) shr 21
                        val s91 = s77 + s90
                        val s92 = s73 - (s90 shl 21)
                        val s93 = (s76 + 1048576L) shr 21
                        val s94 = s80 + s93
                        val s95 = (s79 + 1048576L) shr 21
                        val s96 = s83 + s95
                        val s97 = s79 - (s95 shl 21)
                        val s98 = (s82 + 1048576L) shr 21
                        val s99 = s86 + s98
                        val s100 = s82 - (s98 shl 21)
                        val s101 = (s85 + 1048576L) shr 21
                        val s102 = s85 - (s101 shl 21)
                        val s103 = s101 * 666643L + s71
                        val s104 = s76 - (s93 shl 21) - s101 * 683901L
                        val s105 = s103 shr 21
                        val s106 = s101 * 470296L + s89 + s105
                        val s107 = s103 - (s105 shl 21)
                        val s108 = s106 shr 21
                        val s109 = s101 * 654183L + s88 + s108
                        val s110 = s106 - (s108 shl 21)
                        val s111 = s109 shr 21
                        val s112 = s92 - s101 * 997805L + s111
                        val s113 = s109 - (s111 shl 21)
                        val s114 = s112 shr 21
                        val s115 = s101 * 136657L + s91 + s114
                        val s116 = s112 - (s114 shl 21)
                        val s117 = s115 shr 21
                        val s118 = s104 + s117
                        val s119 = s115 - (s117 shl 21)
                        val s120 = s118 shr 21
                        val s121 = s94 + s120
                        val s122 = s118 - (s120 shl 21)
                        val s123 = s121 shr 21
                        val s124 = s97 + s123
                        val s125 = s121 - (s123 shl 21)
                        val s126 = s124 shr 21
                        val s127 = s96 + s126
                        val s128 = s124 - (s126 shl 21)
                        val s129 = s127 shr 21
                        val s130 = s100 + s129
                        val s131 = s127 - (s129 shl 21)
                        val s132 = s130 shr 21
                        val s133 = s99 + s132
                        val s134 = s130 - (s132 shl 21)
                        val s135 = s133 shr 21
                        val s136 = s102 + s135
                        val s137 = s133 - (s135 shl 21)
                        val s138 = s136 shr 21
                        val s139 = s136 - (s138 shl 21)
                        // From here carries propagate with plain shr 21 and no rounding, so each
                        // limb except the top one ends in the range 0 to 2^21−1, ready to be
                        // packed into bytes.
                        val s140 = 666643L * s138 + s107
                        val s141 = s122 - s138 * 683901L
                        val s142 = s140 shr 21
                        val s143 = 470296L * s138 + s110 + s142
                        val s144 = s140 - (s142 shl 21)
                        val s145 = s143 shr 21
                        val s146 = 654183L * s138 + s113 + s145
                        val s147 = s143 - (s145 shl 21)
                        val s148 = s146 shr 21
                        val s149 = s116 - 997805L * s138 + s148
                        val s150 = s146 - (s148 shl 21)
                        val s151 = s149 shr 21
                        val s152 = 136657L * s138 + s119 + s151
                        val s153 = s149 - (s151 shl 21)
                        val s154 = s152 shr 21
                        val s155 = s141 + s154
                        val s156 = s152 - (s154 shl 21)
                        val s157 = s155 shr 21
                        val s158 = s125 + s157
                        val s159 = s155 - (s157 shl 21)
                        val s160 = s158 shr 21
                        val s161 = s128 + s160
                        val s162 = s158 - (s160 shl 21)
                        val s163 = s161 shr 21
                        val s164 = s131 + s163
                        val s165 = s161 - (s163 shl 21)
                        val s166 = s164 shr 21
                        val s167 = s134 + s166
                        val s168 = s164 - (s166 shl 21)
                        val s169 = s167 shr 21
                        val s170 = s137 + s169
                        val s171 = s167 - (s169 shl 21)
                        val s172 = s170 shr 21
                        val s173 = s139 + s172
                        val s174 = s170 - (s172 shl 21)
                        // The reduced scalar, 12 limbs of 21 bits, is packed little-endian into
                        // the first 32 bytes of h, overwriting the hash; this is the form passed
                        // to Ed25519.slide below.
                        h[0] = s144.toByte()
                        h[1] = (s144 shr 8).toByte()
                        h[2] = ((s144 shr 16) or (s147 shl 5)).toByte()
                        h[3] = (s147 shr 3).toByte()
                        h[4] = (s147 shr 11).toByte()
                        h[5] = ((s147 shr 19) or (s150 shl 2)).toByte()
                        h[6] = (s150 shr 6).toByte()
                        h[7] = ((s150 shr 14) or (s153 shl 7)).toByte()
                        h[8] = (s153 shr 1).toByte()
                        h[9] = (s153 shr 9).toByte()
                        h[10] = ((s153 shr 17) or (s156 shl 4)).toByte()
                        h[11] = (s156 shr 4).toByte()
                        h[12] = (s156 shr 12).toByte()
                        h[13] = ((s156 shr 20) or (s159 shl 1)).toByte()
                        h[14] = (s159 shr 7).toByte()
                        h[15] = ((s159 shr 15) or (s162 shl 6)).toByte()
                        h[16] = (s162 shr 2).toByte()
                        h[17] = (s162 shr 10).toByte()
                        h[18] = ((s162 shr 18) or (s165 shl 3)).toByte()
                        h[19] = (s165 shr 5).toByte()
                        h[20] = (s165 shr 13).toByte()
                        h[21] = s168.toByte()
                        h[22] = (s168 shr 8).toByte()
                        h[23] = ((s168 shr 16) or (s171 shl 5)).toByte()
                        h[24] = (s171 shr 3).toByte()
                        h[25] = (s171 shr 11).toByte()
                        h[26] = ((s171 shr 19) or (s174 shl 2)).toByte()
                        h[27] = (s174 shr 6).toByte()
                        h[28] = ((s174 shr 14) or (s173 shl 7)).toByte()
                        h[29] = (s173 shr 1).toByte()
                        h[30] = (s173 shr 9).toByte()
                        h[31] = (s173 shr 17).toByte()

                        // decode the public key point and negate it
                        val x = LongArray(10)
                        val y = Field25519.expand(publicKey)
                        val z = LongArray(10)
                        z[0] = 1L
                        val t = LongArray(10)
                        val u = LongArray(10)
                        val v = LongArray(10)
                        val vxx = LongArray(10)
                        val check = LongArray(10)
                        // With y from the key and z holding 1, u becomes y² − 1 and v becomes d·y²
                        // + 1.
                        Field25519.square(u, y)
                        Field25519.mult(v, u, Ed25519Constants.D)
                        Field25519.sub(u, u, z)
                        Field25519.sum(v, v, z)
                        val v3 = LongArray(10)
                        // v3 becomes v³ and x becomes u·v⁷, the base of the exponentiation that
                        // follows.
                        Field25519.square(v3, v)
                        Field25519.mult(v3, v3, v)
                        Field25519.square(x, v3)
                        Field25519.mult(x, x, v)
                        Field25519.mult(x, x, u)
                        val t0 = LongArray(10)
                        val t1 = LongArray(10)
                        val t2 = LongArray(10)
                        // The squaring runs of 5, 10, 20, 10, 50, 100 and 50 raise u·v⁷ to (p−5)/8
                        // for p = 2^255−19; multiplying by v³ and u afterwards gives the
                        // square-root candidate x = u·v³·(u·v⁷)^((p−5)/8).
                        Field25519.square(t0, x)
                        Field25519.square(t1, t0)
                        Field25519.square(t1, t1)
                        Field25519.mult(t1, x, t1)
                        Field25519.mult(t0, t0, t1)
                        Field25519.square(t0, t0)
                        Field25519.mult(t0, t1, t0)
                        Field25519.square(t1, t0)
                        for (k in 1 until 5) {
                            Field25519.square(t1, t1)
                        }
                        Field25519.mult(t0, t1, t0)
                        Field25519.square(t1, t0)
                        for (k in 1 until 10) {
                            Field25519.square(t1, t1)
                        }
                        Field25519.mult(t1, t1, t0)
                        Field25519.square(t2, t1)
                        for (k in 1 until 20) {
                            Field25519.square(t2, t2)
                        }
                        Field25519.mult(t1, t2, t1)
                        Field25519.square(t1, t1)
                        for (k in 1 until 10) {
                            Field25519.square(t1, t1)
                        }
                        Field25519.mult(t0, t1, t0)
                        Field25519.square(t1, t0)
                        for (k in 1 until 50) {
                            Field25519.square(t1, t1)
                        }
                        Field25519.mult(t1, t1, t0)
                        Field25519.square(t2, t1)
                        for (k in 1 until 100) {
                            Field25519.square(t2, t2)
                        }
                        Field25519.mult(t1, t2, t1)
                        Field25519.square(t1, t1)
                        for (k in 1 until 50) {
                            Field25519.square(t1, t1)
                        }
                        Field25519.mult(t0, t1, t0)
                        Field25519.square(t0, t0)
                        Field25519.square(t0, t0)
                        Field25519.mult(x, t0, x)
                        Field25519.mult(x, x, v3)
                        Field25519.mult(x, x, u)
                        Field25519.square(vxx, x)
                        Field25519.mult(vxx, vxx, v)
                        Field25519.sub(check, vxx, u)
                        // If the first candidate fails the check, a second comparison is tried and
                        // x is adjusted by Ed25519Constants.SQRTM1. When both fail, the key bytes do not decode to a
                        // curve point and verification stops with an exception.
                        if (Ed25519.isNonZeroVarTime(check)) {
                            Field25519.sum(check, vxx, u)
                            if (Ed25519.isNonZeroVarTime(check)) {
                                throw GeneralSecurityException("Cannot convert given bytes to extended projective coordinates. No square root exists for modulo 2^255-19")
                            }
                            Field25519.mult(x, x, Ed25519Constants.SQRTM1)
                        }
                        // A zero x cannot carry a set sign bit, so a key encoding that asks for
                        // one is rejected.
                        if (!Ed25519.isNonZeroVarTime(x) && ((publicKey[31].toInt() and 0xff) shr 7) != 0) {
                            throw GeneralSecurityException("Cannot convert given bytes to extended projective coordinates. Computed x is zero and encoded x's least significant bit is not zero")
                        }
                        // x is negated when its parity equals the key's top bit, so the point kept
                        // is −A rather than A. Example: x even and top bit 0 leads to negation,
                        // giving the odd x of −A.
                        val xSign = Field25519.contract(x)[0].toInt() and 1
                        val lastKeyByte = publicKey[31]
                        // bit is the starting index for the scan over the 256 digit positions
                        // below.
                        var bit = 255
                        if (xSign == ((lastKeyByte.toInt() and 0xff) shr 7)) {
                            for (k in 0 until 10) {
                                x[k] = -x[k]
                            }
                        }
                        // t = x·y completes extended coordinates for −A, since z is 1.
                        Field25519.mult(t, x, y)

                        // precompute odd multiples of the negated key point
                        val negatedKey = Ed25519.XYZ(x, y, z)
                        val negatedKeyWithT = Ed25519.XYZT(negatedKey, t)
                        // table[k] ends up holding (2k+1)·(−A) for k 0 to 7, that is −A, −3A up to
                        // −15A, each built by adding 2·(−A) to the previous entry.
                        val table = arrayOfNulls<Ed25519.CachedXYT>(8)
                        table[0] = Ed25519.CachedXYZT(negatedKeyWithT)
                        val doubled = Ed25519.XYZ()
                        val yy = doubled.z
                        val xx = doubled.x
                        val zz = LongArray(10)
                        val doubledPartial = Ed25519.PartialXYZT(doubled, zz)
                        val sumSquared = LongArray(10)
                        // Doubles −A: the squares of x, y and z and the square of x+y give the
                        // completed point for 2·(−A), converted to XYZT before the table loop.
                        Field25519.square(xx, x)
                        Field25519.square(yy, y)
                        Field25519.square(zz, z)
                        Field25519.sum(zz, zz, zz)
                        val sum = doubled.y
                        Field25519.sum(sum, x, y)
                        Field25519.square(sumSquared, sum)
                        Field25519.sum(sum, yy, xx)
                        Field25519.sub(yy, yy, xx)
                        Field25519.sub(xx, sumSquared, sum)
                        Field25519.sub(zz, zz, yy)
                        val doubledKey = Ed25519.XYZT(doubledPartial)
                        for (k in 1 until 8) {
                            Ed25519.add(doubledPartial, doubledKey, table[k - 1])
                            table[k] = Ed25519.CachedXYZT(Ed25519.XYZT(doubledPartial))
                        }

                        // double-scalar multiplication h * (-A) + s * B
                        val hSlide = Ed25519.slide(h)
                        val sSlide = Ed25519.slide(sBytes)
                        val result = Ed25519.PartialXYZT(Ed25519.NEUTRAL)
                        val resultT = result.t
                        val resultXyz = result.xyz
                        val partial = Ed25519.XYZT()
                        // Leading positions where both digit arrays are zero are skipped, since
                        // doubling the neutral point there changes nothing.
                        while (bit >= 0 && hSlide[bit].toInt() == 0 && sSlide[bit].toInt() == 0) {
                            bit--
                        }
                        // Each step doubles the accumulated point once, then adds or subtracts the
                        // table entry for the h digit and the fixed base table Ed25519Constants.B2 entry for the
                        // s digit. A zero digit adds nothing.
                        while (bit >= 0) {
                            // The accumulator is doubled once per position before that position's
                            // digits are applied, so after position 0 every digit has been
                            // weighted by its power of two for both scalars.
                            val px = LongArray(10)
                            val py = LongArray(10)
                            val pz = LongArray(10)
                            val rx = resultXyz.x
                            val ry = resultXyz.z
                            val rz = resultXyz.y
                            Field25519.mult(px, rx, resultT)
                            Field25519.mult(py, rz, ry)
                            Field25519.mult(pz, ry, resultT)
                            val tmp = LongArray(10)
                            Field25519.square(rx, px)
                            Field25519.square(ry, py)
                            Field25519.square(resultT, pz)
                            Field25519.sum(resultT, resultT, resultT)
                            Field25519.sum(rz, px, py)
                            Field25519.square(tmp, rz)
                            Field25519.sum(rz, ry, rx)
                            Field25519.sub(ry, ry, rx)
                            Field25519.sub(rx, tmp, rz)
                            Field25519.sub(resultT, resultT, ry)
                            val hDigit = hSlide[bit]
                            if (hDigit > 0) {
                                Ed25519.XYZT.fromPartialXYZT(partial, result)
                                Ed25519.add(result, partial, table[hSlide[bit] / 2])
                            } else if (hDigit < 0) {
                                Ed25519.XYZT.fromPartialXYZT(partial, result)
                                Ed25519.sub(result, partial, table[-hSlide[bit] / 2])
                            }
                            val sDigit = sSlide[bit]
                            if (sDigit > 0) {
                                Ed25519.XYZT.fromPartialXYZT(partial, result)
                                Ed25519.add(result, partial, Ed25519Constants.B2[sSlide[bit] / 2])
                            } else if (sDigit < 0) {
                                Ed25519.XYZT.fromPartialXYZT(partial, result)
                                Ed25519.sub(result, partial, Ed25519Constants.B2[-sSlide[bit] / 2])
                            }
                            bit--
                        }

                        // convert the result to affine coordinates and encode it
                        val outX = LongArray(10)
                        val outY = LongArray(10)
                        val outZ = LongArray(10)
                        val rx = resultXyz.x
                        val ry = resultXyz.z
                        Field25519.mult(outX, rx, resultT)
                        Field25519.mult(outY, resultXyz.y, ry)
                        Field25519.mult(outZ, ry, resultT)
                        val recip = LongArray(10)
                        val affineX = LongArray(10)
                        val affineY = LongArray(10)
                        val zSquared = LongArray(10)
                        val z9 = LongArray(10)
                        val z11 = LongArray(10)
                        val z2to5 = LongArray(10)
                        val z2to10 = LongArray(10)
                        val z2to20 = LongArray(10)
                        val z2to50 = LongArray(10)
                        val z2to100 = LongArray(10)
                        val work0 = LongArray(10)
                        val work1 = LongArray(10)
                        // recip becomes outZ^(p−2), the inverse of outZ, through a fixed squaring
                        // and multiplication chain; the affine x and y are then outX and outY
                        // times recip.
                        Field25519.square(zSquared, outZ)
                        Field25519.square(work1, zSquared)
                        Field25519.square(work0, work1)
                        Field25519.mult(z9, work0, outZ)
                        Field25519.mult(z11, z9, zSquared)
                        Field25519.square(work0, z11)
                        Field25519.mult(z2to5, work0, z9)
                        Field25519.square(work0, z2to5)
                        Field25519.square(work1, work0)
                        Field25519.square(work0, work1)
                        Field25519.square(work1, work0)
                        Field25519.square(work0, work1)
                        Field25519.mult(z2to10, work0, z2to5)
                        Field25519.square(work0, z2to10)
                        Field25519.square(work1, work0)
                        for (k in 2 until 10 step 2) {
                            Field25519.square(work0, work1)
                            Field25519.square(work1, work0)
                        }
                        Field25519.mult(z2to20, work1, z2to10)
                        Field25519.square(work0, z2to20)
                        Field25519.square(work1, work0)
                        for (k in 2 until 20 step 2) {
                            Field25519.square(work0, work1)
                            Field25519.square(work1, work0)
                        }
                        Field25519.mult(work0, work1, z2to20)
                        Field25519.square(work1, work0)
                        Field25519.square(work0, work1)
                        for (k in 2 until 10 step 2) {
                            Field25519.square(work1, work0)
                            Field25519.square(work0, work1)
                        }
                        Field25519.mult(z2to50, work0, z2to10)
                        Field25519.square(work0, z2to50)
                        Field25519.square(work1, work0)
                        for (k in 2 until 50 step 2) {
                            Field25519.square(work0, work1)
                            Field25519.square(work1, work0)
                        }
                        Field25519.mult(z2to100, work1, z2to50)
                        Field25519.square(work1, z2to100)
                        Field25519.square(work0, work1)
                        for (k in 2 until 100 step 2) {
                            Field25519.square(work1, work0)
                            Field25519.square(work0, work1)
                        }
                        Field25519.mult(work1, work0, z2to100)
                        Field25519.square(work0, work1)
                        Field25519.square(work1, work0)
                        for (k in 2 until 50 step 2) {
                            Field25519.square(work0, work1)
                            Field25519.square(work1, work0)
                        }
                        Field25519.mult(work0, work1, z2to50)
                        Field25519.square(work1, work0)
                        Field25519.square(work0, work1)
                        Field25519.square(work1, work0)
                        Field25519.square(work0, work1)
                        Field25519.square(work1, work0)
                        Field25519.mult(recip, work1, z11)
                        Field25519.mult(affineX, outX, recip)
                        Field25519.mult(affineY, outY, recip)
                        // The encoding is y as 32 little-endian bytes with the parity of x in the
                        // top bit of the last byte, the same form as R.
                        val encoded = Field25519.contract(affineY)
                        encoded[31] = (encoded[31].toInt() xor ((Field25519.contract(affineX)[0].toInt() and 1) shl 7)).toByte()
                        // Any byte differing from R leaves through break@check to the final
                        // exception; a full match returns normally, which is the only way this
                        // method succeeds.
                        for (k in 0 until 32) {
                            if (encoded[k] != signature[k]) {
                                break@check
                            }
                        }
                        return
                    }
                    // An s above the order at its first differing byte stops the scan here.
                    break
                }
            }
        }
        throw GeneralSecurityException("Signature check failed.")
    }

    @Throws(URISyntaxException::class)
    fun handleLink(link: PushLink) {
        // Only links on the configured API host are treated as login links. Every other link goes
        // to the link opener as a deep link.
        val host: String = URI("https://api.shop-helper.example").host!!
        // A link on the API host is never submitted as a deep link; it only yields a notice and
        // navigation to the email login route.
        val url = link.url
        if (isOnHost(url, host)) {
            val notices = secondary as NoticeBoard
            var token: String? = null
            if (isOnHost(url, host)) {
                val query = runCatching { URI(url).rawQuery }.getOrNull()
                if (query != null) {
                    val tokens = ArrayList<String>()
                    // Only parameters named exactly token and containing = count; their values are
                    // URL-decoded, and a value that fails to decode is dropped. Example:
                    // token=a%2Bb&x=1 yields the single token a+b.
                    for (part in query.split('&') as Iterable<String>) {
                        val value = if (part.substringBefore('=') == "token" && part.contains('=')) {
                            runCatching { URLDecoder.decode(part.substringAfter('=', part), "UTF-8") }.getOrNull()
                        } else null
                        if (value != null) {
                            tokens.add(value)
                        }
                    }
                    // The token is accepted only when exactly one was found and it is non-blank,
                    // at most 4096 chars and free of control characters; two token parameters give
                    // no token.
                    val candidate = tokens.singleOrNull() as String?
                    if (candidate != null && !candidate.isBlank() && candidate.length <= 4096 &&
                        candidate.none { Character.isISOControl(it) }) {
                        token = candidate
                    }
                }
            }
            // Whether a token was accepted selects which of two fixed notices is posted before
            // navigating.
            notices.postNotice(if (token == null)
                "\u0421\u0441\u044b\u043b\u043a\u0430 \u0434\u043b\u044f \u0432\u0445\u043e\u0434\u0430 \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d\u0430. \u0417\u0430\u043f\u0440\u043e\u0441\u0438\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 \u043a\u043e\u0434."
            else
                "\u0412\u0445\u043e\u0434 \u043f\u043e \u0441\u0441\u044b\u043b\u043a\u0435 \u043f\u043e\u043a\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u0412\u043e\u0439\u0434\u0438\u0442\u0435 \u043f\u043e \u043a\u043e\u0434\u0443 \u0438\u0437 \u043f\u0438\u0441\u044c\u043c\u0430.")
            (tertiary as Navigator).navigateTo(AuthEmailRoute.INSTANCE)
            return
        }
        (primary as SourceSubmitter).submit(url, SourceInput.DEEP_LINK)
    }

    // True when url parses and its host is host, in any letter case.
    private fun isOnHost(url: String, host: String): Boolean =
        runCatching { URI(url).host }.getOrNull()?.equals(host, ignoreCase = true) == true

    /**
     * Kind 16: popToStart runs on the navigator before the URL is submitted as text input.
     */
    fun openUrl(url: String) {
        (primary as Navigator).popToStart()
        (tertiary as SourceSubmitter).submit(url, SourceInput.TEXT)
    }

    fun showLoginError() {
        (primary as Navigator).navigateTo(AuthEmailRoute.INSTANCE)
    }

    /**
     * Subscribes or unsubscribes the installation to a topic through the FCM registrations REST
     * endpoint, with action appended after the topic name. Success is any 2xx status; every other
     * outcome throws IOException.
     */
    @Throws(IOException::class)
    fun subscribeToTopic(topic: String, authToken: String?, installationId: String?, action: String) {
        val app = secondary as FirebaseApp
        if (authToken == null || installationId == null) {
            throw IOException("FIS auth token or FIS ID is empty")
        }
        app.options
        val options = app.options
        val projectId = options.projectId
        app.options
        val apiKey = options.apiKey
        // Among the app options only the project id is checked; the API key is passed to the
        // header as read.
        if (projectId == null) {
            throw IOException("Project ID or API Key is missing")
        }

        // Declare the URL for subscribing or unsubscribing the topic
        val url = URL("https://fcmregistrations.googleapis.com/v1/projects/$projectId/registrations/$installationId/topicSubscriptions/$topic:$action")
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Topic $action for: $topic with url: $url")
        }
        // A POST with no body: the API key and the installation auth token travel as headers.
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.requestMethod = "POST"
        urlConnection.setRequestProperty("x-goog-api-key", apiKey)
        urlConnection.setRequestProperty("x-goog-firebase-installations-auth", authToken)
        urlConnection.doOutput = false
        var responseCode = 0
        var responseMessage: String? = null
        // Any I/O error while reading the status becomes SERVICE_NOT_AVAILABLE with the original
        // exception as cause.
        try {
            responseCode = urlConnection.responseCode
            responseMessage = urlConnection.responseMessage
        } catch (ioException: IOException) {
            throw IOException("SERVICE_NOT_AVAILABLE", ioException)
        } finally {
            // Both streams are closed and the connection disconnected in every case; opening the
            // input stream on an error status throws, which the empty catch absorbs, and the error
            // stream may be null.
            try {
                val inputStream = urlConnection.inputStream
                inputStream?.close()
            } catch (exception: IOException) {
            }
            try {
                val errorStream = urlConnection.errorStream
                errorStream?.close()
            } catch (ioException: IOException) {
            }
            urlConnection.disconnect()
        }
        if (responseCode >= 200 && responseCode < 300) {
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                Log.d("FirebaseMessaging", "Topic $action for: $topic succeeded.")
            }
            return
        }
        // Status mapping: 403 and 404 throw with the server's message, 500 and above throw
        // INTERNAL_SERVER_ERROR, and anything else outside 2xx names the status. Example: 429
        // gives a message ending in failed with status: 429.
        if (responseCode != 404 && responseCode != 403) {
            if (responseCode >= 500) {
                throw IOException("INTERNAL_SERVER_ERROR")
            }
            throw IOException("Topic $action failed with status: $responseCode")
        }
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Topic $action failed: $responseMessage")
        }
        throw IOException("Topic $action failed: $responseMessage")
    }

    /**
     * Kind 2: a dispatch still waiting from the previous call is run synchronously first, so
     * lifecycle events reach the registry in call order even when the Handler has not yet run the
     * earlier one. The new dispatch then goes to the front of the Handler's queue and is
     * remembered for the next call.
     */
    fun scheduleOnLifecycle(event: Lifecycle.Event) {
        val delayedRunnable = tertiary as ServiceLifecycleDispatcher.DispatchRunnable?
        delayedRunnable?.run()
        val dispatch = ServiceLifecycleDispatcher.DispatchRunnable(primary as LifecycleRegistry, event)
        tertiary = dispatch
        (secondary as Handler).postAtFrontOfQueue(dispatch)
    }

    companion object {
        @JvmStatic
        fun updateNetworkState(store: SessionStore, network: Network?, isNew: Boolean) {
            // Recomputes connectivity over all networks: the network from the callback counts as
            // isNew regardless of its capabilities, while every other network needs the internet
            // capability. Example: onLost for the only network gives false; onAvailable for a new
            // one gives true even before its capabilities are reported.
            val hasRoute = (store.primary as ConnectivityManager).allNetworks.any {
                if (it == network) isNew else {
                    val capabilities = (store.primary as ConnectivityManager).getNetworkCapabilities(it)
                    capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
            }
            val listener = store.secondary as NetworkObserver.Listener
            // With a loader present, only the listener's online flag is updated under its lock.
            // Without one, the listener shuts down instead.
            listener.onConnectivityChange(hasRoute)
        }

        @JvmStatic
        fun awaitResult(task: Task<*>): Any? {
            // Blocks up to 30 seconds and maps failures to IOException: an IOException or
            // RuntimeException cause is rethrown as is, any other cause is wrapped, and
            // interruption or timeout becomes SERVICE_NOT_AVAILABLE. Like any Tasks.await, it must
            // not run on the main thread.
            return try {
                Tasks.await(task, 30L, TimeUnit.SECONDS)
            } catch (executionException: ExecutionException) {
                when (val exceptionCause = executionException.cause) {
                    is IOException -> throw exceptionCause
                    is RuntimeException -> throw exceptionCause
                    else -> throw IOException(executionException)
                }
            } catch (interruptedException: InterruptedException) {
                throw IOException("SERVICE_NOT_AVAILABLE", interruptedException)
            } catch (timeoutException: TimeoutException) {
                throw IOException("SERVICE_NOT_AVAILABLE", timeoutException)
            }
        }
    }
}
