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

import androidx.core.graphics.drawable.IconCompat

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.Task
import com.google.crypto.tink.internal.b_2
import com.google.crypto.tink.internal.c_2
import com.google.crypto.tink.internal.d_2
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
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import java.util.zip.Adler32

import k2.b2_2

import kotlinx.coroutines.suspendCancellableCoroutine

import app.core.z1_2

import z0.p2_2

/**
 * A holder of three untyped slots whose contents depend on kind. Each constructor fixes kind and
 * the slot types. Each method casts the slots for one kind and throws ClassCastException on a
 * store of another kind.
 */
class SessionStore : i1.g_2, m6.e_2, i8.c_2, uc.f_2 {
    @JvmField
    var kind: Int = 0

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    /**
     * The arguments are rotated: third goes to primary, first to secondary, second to tertiary.
     * flag is not used.
     */
    constructor(kind: Int, first: Any?, second: Any?, third: Any?, flag: Boolean) {
        this.kind = kind
        primary = third
        secondary = first
        tertiary = second
    }

    constructor(primary: Any?, secondary: Any?, tertiary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    constructor(tabs: md.k0_2, bookmarks: md.f_2, searches: md.z_2) {
        kind = 27
        primary = tabs
        secondary = bookmarks
        tertiary = searches
    }

    constructor(purchases: nh.q0_2, store: q5.h_2, clock: Clock) {
        kind = 28
        primary = purchases
        secondary = store
        tertiary = clock
    }

    constructor(linkOpener: rd.a_2, notices: kd.d_2, navigator: ld.p_2) {
        kind = 17
        primary = linkOpener
        secondary = notices
        tertiary = navigator
    }

    constructor(navigator: ld.p_2, accountSync: kd.c_2, linkOpener: rd.a_2) {
        kind = 16
        primary = navigator
        secondary = accountSync
        tertiary = linkOpener
    }

    constructor(backend: zd.f_2, sessions: yh.a_2, collector: jh.a_2) {
        kind = 12
        primary = backend
        secondary = sessions
        tertiary = collector
    }

    constructor(owner: androidx.lifecycle.x_2) {
        kind = 2
        primary = androidx.lifecycle.w_2(owner, true)
        secondary = Handler()
    }

    constructor(processor: l9.v_2, backend: zd.f_2, sessions: yh.a_2) {
        kind = 24
        primary = processor
        secondary = backend
        tertiary = sessions
    }

    /**
     * Each new builder starts with a random UUID and tags the work with the worker's class name.
     */
    constructor(workerClass: Class<*>) {
        kind = 26
        primary = UUID.randomUUID()
        val id = (primary as UUID).toString()
        val name = workerClass.name
        secondary = z5.n_2(id, null, name, null, null, null, 0L, 0L, 0L, null, 0, null, 0L, 0L, 0L, 0L, false, null, 0, 0L,
            0, 0, null, null, 33554426)
        tertiary = mutableSetOf(workerClass.name)
    }

    constructor(view: View) {
        kind = 1
        primary = view
        secondary = q8.b_2.w(cb.j_2.NONE, a3.l_2(0, this))
        tertiary = o2.b_2(view)
    }

    constructor(holder: u1.b_2) {
        kind = 29
        tertiary = holder
        primary = z1_2(this)
    }

    /**
     * Registers for networks with capability 12 (NET_CAPABILITY_INTERNET). shutdown must be called
     * to unregister the same callback kept in tertiary.
     */
    constructor(connectivityManager: ConnectivityManager, listener: r6.g_2) {
        kind = 18
        primary = connectivityManager
        secondary = listener
        val callback = m6.f_2(0, this)
        tertiary = callback
        connectivityManager.registerNetworkCallback(NetworkRequest.Builder().addCapability(12).build(), callback)
    }

    /**
     * Copies all ten limbs of each coordinate, so the new store shares no arrays with other.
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
     * that is not 32 bytes, and when d_2.a is null.
     */
    constructor(publicKey: ByteArray) {
        kind = 20
        val outputPrefix = ByteArray(0)
        val messageSuffix = ByteArray(0)
        if (n8.a_2.a.get()) {
            throw IllegalStateException(GeneralSecurityException("Can not use Ed25519 in FIPS-mode."))
        }
        if (publicKey.size != 32) {
            throw IllegalArgumentException("Given public key's length is not 32.")
        }
        val length = publicKey.size
        val copyLength = if (length > publicKey.size) publicKey.size else length
        primary = p8.a_2(copyLength, publicKey)
        secondary = outputPrefix
        tertiary = messageSuffix
        if (d_2.a == null) {
            throw IllegalStateException("Could not initialize Ed25519.")
        }
    }

    /**
     * Each sequence in emojiAsSequences is run through segmentText once with maxCount 1 and
     * replaceAll true, so checkGlyph is never consulted for them.
     */
    constructor(metadata: l9.v_2, loader: n7.i_2, glyphChecker: g4.c_2, emojiAsSequences: Set<*>) {
        kind = 9
        primary = loader
        secondary = metadata
        tertiary = glyphChecker
        if (!emojiAsSequences.isEmpty()) {
            for (codePoints in emojiAsSequences as Set<IntArray>) {
                val text = String(codePoints, 0, codePoints.size)
                val callback = com.google.gson.internal.f_2(text)
                segmentText(text, 0, text.length, 1, true, callback)
            }
        }
    }

    constructor(state: z2.e0_2, next: SessionStore?) {
        kind = 6
        primary = state
        tertiary = next
        secondary = state.value
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> tertiary = z5.e_2(9)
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
                primary = AtomicReference(h1.e_2.c)
                secondary = Any()
            }
            13 -> {
                primary = n9.c_2(17)
                secondary = n9.c_2(17)
                tertiary = n9.c_2(17)
            }
            21 -> {
                primary = LinkedHashMap<Any?, Any?>()
                secondary = LinkedHashMap<Any?, Any?>()
            }
            22 -> {}
            else -> primary = l.i0_2()
        }
    }

    /**
     * This walks code points through the g4.u_2 trie from start to end and reports each complete
     * match to callback.b. It stops after maxCount reports or once the callback returns false, and
     * returns callback.a().
     */
    fun segmentText(sequence: CharSequence, start: Int, end: Int, maxCount: Int, replaceAll: Boolean, callback: g4.p_2): Any? {
        val state: g4.r_2 = g4.r_2((secondary as l9.v_2).c as g4.u_2)
        var index = start
        var codePoint = Character.codePointAt(sequence, index)
        var count = 0
        var keepGoing = true
        outer@ while (true) {
            val segmentStart = index
            inner@ while (index < end && count < maxCount && keepGoing) {
                val children: SparseArray<*>? = state.c.a
                val node = if (children == null) null else children.get(codePoint) as g4.u_2?
                // 1: reset to this segment's start, 2: keep walking the trie, 3: an emoji was found
                var action: Int
                if (state.a != 2) {
                    if (node == null) {
                        state.a()
                        action = 1
                    } else {
                        state.a = 2
                        state.c = node
                        state.f = 1
                        action = 2
                    }
                } else if (node != null) {
                    state.c = node
                    state.f++
                    action = 2
                } else if (codePoint == 65038) {
                    state.a()
                    action = 1
                } else if (codePoint != 65039) {
                    val current = state.c
                    if (current.b != null) {
                        // A match of a single code point (state.f == 1) is reported only when
                        // state.b() also holds. Longer matches are reported as soon as the next
                        // code point has no child node.
                        if (state.f == 1) {
                            if (!state.b()) {
                                state.a()
                                action = 1
                            } else {
                                state.d = state.c
                                state.a()
                                action = 3
                            }
                        } else {
                            state.d = current
                            state.a()
                            action = 3
                        }
                    } else {
                        state.a()
                        action = 1
                    }
                } else {
                    action = 2
                }
                state.e = codePoint
                when (action) {
                    1 -> {
                        index = Character.charCount(Character.codePointAt(sequence, segmentStart)) + segmentStart
                        if (index < end) codePoint = Character.codePointAt(sequence, index)
                        continue@outer
                    }
                    2 -> {
                        index = Character.charCount(codePoint) + index
                        if (index < end) codePoint = Character.codePointAt(sequence, index)
                        continue@inner
                    }
                    3 -> {
                        // Without replaceAll, a match the device can already draw is skipped. The
                        // outer loop then starts at index, just past the skipped sequence.
                        if (!replaceAll && checkGlyph(sequence, segmentStart, index, state.d.b)) continue@outer
                        keepGoing = callback.b(sequence, segmentStart, index, state.d.b)
                        count++
                        continue@outer
                    }
                    else -> continue@inner
                }
            }
            // A match still open when the text ends is reported here under the same rules as
            // inside the loop. Without this, an emoji at the very end of the text would be
            // dropped.
            if (state.a == 2 && state.c.b != null && (state.f > 1 || state.b()) && count < maxCount && keepGoing &&
                (replaceAll || !checkGlyph(sequence, segmentStart, index, state.c.b))) {
                callback.b(sequence, segmentStart, index, state.c.b)
            }
            return callback.a()
        }
    }

    fun pruneExpired(now: Long) {
        db.r_2.p0((primary as LinkedHashMap<*, *>).entries, d9.i_2(now, 3))
        db.r_2.p0((secondary as LinkedHashMap<*, *>).entries, d9.i_2(now, 4))
    }

    /**
     * A cached amount is returned only for the same domain and within 30 minutes (1800000 ms) of
     * entity.c. A timestamp later than now also counts as a miss.
     */
    fun getCachedAmount(key: String?, domain: String, now: Long): BigDecimal? {
        val entity = (primary as LinkedHashMap<String?, ph.p_2>)[key]
        val cachedAmountEntity = if (entity != null && entity.a == domain && now >= entity.c && now - entity.c < 1800000L) {
            entity
        } else null
        return cachedAmountEntity?.b
    }

    fun getCachedValue(key: String?, domain: String, now: Long): String? {
        val entity = (secondary as LinkedHashMap<String?, ph.q_2>)[key]
        // The value "GATEWAY_PAID" expires after 5 minutes (300000 ms), and every other value
        // after 30 minutes.
        val maxAge = if (entity?.b == "GATEWAY_PAID") 300000L else 1800000L
        val cachedValueEntity = if (entity != null && entity.a == domain && now >= entity.c && now - entity.c < maxAge) {
            entity
        } else null
        return cachedValueEntity?.b
    }

    /**
     * The job id is an Adler32 checksum of the package name, backend name, priority as a 4-byte
     * big-endian int, and extras if present. The same transport context always maps to the same
     * id, so a new schedule replaces the pending job instead of adding one.
     */
    fun scheduleUpload(transportContext: x6.i_2, attemptNumber: Int, force: Boolean) {
        val config = tertiary as d7.b_2
        val context = primary as Context
        val serviceComponent = ComponentName(context, JobInfoSchedulerService::class.java)
        val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
        val checksum = Adler32()
        checksum.update(context.packageName.toByteArray(Charset.forName("UTF-8")))
        val backendName = transportContext.a
        checksum.update(backendName.toByteArray(Charset.forName("UTF-8")))
        val buffer: ByteBuffer = ByteBuffer.allocate(4)
        val priority = transportContext.c
        checksum.update(buffer.putInt(h7.a_2.a(priority)).array())
        val extras = transportContext.b
        if (extras != null) checksum.update(extras)
        // The 32-bit checksum is narrowed to Int and may be negative, which JobScheduler accepts
        // as an id.
        val jobId = checksum.value.toInt()
        // Unless forced, an upload is not rescheduled while a job with the same id is pending at
        // the same or a later attempt number. For example, a pending attempt 3 blocks a new
        // attempt 2 or 3 but not attempt 4.
        if (!force) {
            for (jobInfo: JobInfo in jobScheduler.allPendingJobs) {
                val pendingAttempt = jobInfo.extras.getInt("attemptNumber")
                if (jobInfo.id != jobId) continue

                if (pendingAttempt >= attemptNumber) {
                    s5.v_2.o(transportContext, "JobInfoScheduler", "Upload for context %s is already scheduled. Returning...")
                    return
                }
                break
            }
        }

        val cursor = (secondary as e7.j_2).m().rawQuery("SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
            arrayOf(backendName, h7.a_2.a(priority).toString()))
        // With no transport_contexts row, nextRequestMs is 0 and the delay depends only on
        // priority and attempt number.
        val nextRequestMs: Long = try {
            if (cursor.moveToNext()) cursor.getLong(0) else 0L
        } finally {
            cursor.close()
        }

        val builder = JobInfo.Builder(jobId, serviceComponent)
        builder.setMinimumLatency(config.a(priority, nextRequestMs, attemptNumber))
        val flags = (config.b.get(priority) as d7.c_2).c
        // 2 is JobInfo.NETWORK_TYPE_UNMETERED and 1 is NETWORK_TYPE_ANY, so every upload job needs
        // some network.
        if (flags.contains(d7.d_2.NETWORK_UNMETERED)) builder.setRequiredNetworkType(2)
        else builder.setRequiredNetworkType(1)
        if (flags.contains(d7.d_2.DEVICE_CHARGING)) builder.setRequiresCharging(true)
        if (flags.contains(d7.d_2.DEVICE_IDLE)) builder.setRequiresDeviceIdle(true)

        val bundle = PersistableBundle()
        bundle.putInt("attemptNumber", attemptNumber)
        bundle.putString("backendName", backendName)
        bundle.putInt("priority", h7.a_2.a(priority))
        // Extras are stored as Base64 text with default flags because the persisted bundle keeps
        // them as a string.
        if (extras != null) bundle.putString("extras", Base64.encodeToString(extras, 0))
        builder.setExtras(bundle)
        val os = arrayOf<Any?>(transportContext, jobId, config.a(priority, nextRequestMs, attemptNumber), nextRequestMs, attemptNumber)
        val s = "TRuntime.".plus("JobInfoScheduler")
        if (Log.isLoggable(s, Log.DEBUG)) {
            val format = String.format("Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d", *os)
            Log.d(s, format)
        }
        jobScheduler.schedule(builder.build())
    }

    fun refresh() {
        (secondary as kd.c_2).b()
    }

    /**
     * The thread whose id equals h1.m_2.a uses tertiary directly with no lock. All other threads
     * share the snapshot in primary.
     */
    fun setThreadLocalValue(value: Any?) {
        val threadId = h1.e_2.b()
        if (threadId == h1.m_2.a) {
            tertiary = value
            return
        }
        // Writers lock on secondary. An existing slot is overwritten in place, while a new thread
        // id installs a new snapshot through the AtomicReference that readers load without
        // locking.
        synchronized(secondary as Any) {
            val values = (primary as AtomicReference<*>).get() as h1.l_2
            val index = values.a(threadId)
            if (index >= 0) {
                values.c[index] = value
                return
            }
            (primary as AtomicReference<Any?>).set(values.b(threadId, value))
        }
    }

    fun setPayload(c1: s1.n_2?) {
        (tertiary as u1.b_2).a.c = c1
    }

    fun setHeader(a1: h3.c_2?) {
        (tertiary as u1.b_2).a.a = a1
    }

    fun setFooter(b1: h3.m_2?) {
        (tertiary as u1.b_2).a.b = b1
    }

    fun setTimestamp(d1: Long) {
        (tertiary as u1.b_2).a.d = d1
    }

    fun removeListener() {
        val listeners = primary as l.i0_2

        val list = listeners.k(secondary as String) as MutableList<Any?>?
        if (list != null) {
            list.remove(tertiary as qb.a_2)
            if (!list.isEmpty()) {
                listeners.m(secondary as String, list)
            }
        }

    }

    @Throws(GeneralSecurityException::class)
    fun verifyWithPrefix(signature: ByteArray, message: ByteArray) {
        val messageSuffix = tertiary as ByteArray
        val outputPrefix = secondary as ByteArray
        if (outputPrefix.size == 0 && messageSuffix.size == 0) {
            verifySignature(signature, message)
            return
        }
        // The output prefix must be the leading bytes of the signature, and the rest is verified.
        // For example, a 5-byte prefix with a 69-byte signature leaves 64 bytes for
        // verifySignature. A signature shorter than the prefix fails with the same prefix message.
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
                    // The check runs before the addition, so a message plus suffix longer than
                    // Int.MAX_VALUE bytes fails with an exception instead of wrapping to a
                    // negative size.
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
        throw GeneralSecurityException("Invalid signature (output prefix mismatch)")
    }

    override fun a(): Boolean {
        return (primary as ConnectivityManager).allNetworks.any {
            val capabilities = (primary as ConnectivityManager).getNetworkCapabilities(it)
            capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }

    /**
     * Reads a server-sent event stream into the channel in secondary. Any status other than 200
     * and any content subtype other than event-stream fail before reading.
     */
    override fun c(call: uc.e_2, response: uc.d0_2) {
        Log.d("BackendNetwork", "operation=chat phase=response status=" + response.d)
        try {
            val stream = tertiary as qe.h_2
            val producer = secondary as dc.t_2
            response.use {
                if (response.d != 200) {
                    throw stream.a.a(response)
                }
                val contentSubtype = response.g?.p()?.b
                if (contentSubtype != "event-stream") throw zd.i_2()
                val source = response.g?.C() ?: throw zd.i_2()
                var finished = false
                while (!(producer as dc.s_2).d.x()) {
                    val line = try {
                        // Each line is limited to 1048576 bytes (1 MiB).
                        source.S(1048576L)
                    } catch (e: EOFException) {
                        if (!finished) throw e
                        break
                    }
                    // A data line whose payload is [DONE] ends the stream as finished without
                    // being sent.
                    if (yb.m_2.k0(yb.m_2.X(line, "data:")).toString() == "[DONE]") {
                        finished = true
                        break
                    }
                    // Lines without the "data:" prefix, such as blank separators, produce no event
                    // and are skipped. A payload that is not valid JSON fails the whole stream
                    // with zd.i_2.
                    val event: qe.a_2? = if (yb.t_2.B(line, "data:", false)) {
                        val payload = yb.m_2.m0(yb.m_2.X(line, "data:")).toString()
                        if (payload != "[DONE]") {
                            val json = try {
                                q8.b_2.A(rc.c_2.d.d(payload))
                            } catch (e: Exception) {
                                throw zd.i_2()
                            }
                            qe.a_2(q8.b_2.H("event", json), json)
                        } else null
                    } else null
                    if (event == null) continue
                    if (event.a == "done") finished = true

                    val channel = producer as dc.s_2
                    // If the non-blocking send returns dc.k_2, the blocking send is used. A dc.k_2
                    // result from that send stops reading.
                    val sent = channel.j(event)
                    // fall back to a blocking send when the channel is full
                    val outcome = if (sent !is dc.k_2) {
                        Unit
                    } else {
                        (bc.c0_2.A(gb.i_2.a, af.z_2(channel, event, null, 5)) as dc.l_2).a
                    }
                    if (outcome is dc.k_2) break
                }
                // Leaving the loop without a terminating event while the producer is still open
                // counts as a truncated stream and fails.
                if (!finished && !(producer as dc.s_2).d.x()) {
                    throw zd.i_2()
                }
            }
            (secondary as dc.s_2).l0(null)
        } catch (e: Exception) {
            // Every failure closes the channel with the exception. Logging happens only when
            // call.n is false.
            if (!(call as yc.i_2).n) t.d_2.e("stream", e)
            (secondary as dc.s_2).l0(e)
        }
    }

    /**
     * Both caches are cleared whenever the value changes, including a change between null and a
     * number. An unchanged value keeps all entries.
     */
    fun resetIfChanged(value: Int?) {
        if (value != tertiary as Int?) {
            (primary as LinkedHashMap<*, *>).clear()
            (secondary as LinkedHashMap<*, *>).clear()
            tertiary = value
        }
    }

    /**
     * Ordinal 0 goes to primary and tertiary, and ordinal 1 to secondary and tertiary. For
     * ordinals 2 and 3, entries with a non-null g go only to tertiary and the rest to primary or
     * secondary. Any other ordinal throws.
     */
    fun dispatchByType(entry: k2.i0_2, change: k2.v_2) {
        when (change.ordinal) {
            0 -> {
                (primary as n9.c_2).c(entry)
                (tertiary as n9.c_2).c(entry)
            }
            1 -> {
                (secondary as n9.c_2).c(entry)
                (tertiary as n9.c_2).c(entry)
            }
            2 -> {
                if (entry.g != null) (tertiary as n9.c_2).c(entry)
                else (primary as n9.c_2).c(entry)
            }
            3 -> {
                if (entry.g != null) (tertiary as n9.c_2).c(entry)
                else (secondary as n9.c_2).c(entry)
            }
            else -> throw bc.t_2()
        }
    }

    override fun f(call: uc.e_2, e1: IOException) {
        // Network failures close the channel with the exception just as stream errors do, so
        // consumers see a single closing path.
        if (!(call as yc.i_2).n) {
            val tag = (primary as AtomicReference<*>).get()
            t.d_2.e(tag as String, e1)
        }
        (secondary as dc.s_2).l0(e1)
    }

    /**
     * The returned request keeps the current id and spec. Afterwards a fresh id and a copy of the
     * spec are installed, so a second build never reuses an id.
     */
    fun buildWorkRequest(): r5.x_2 {
        val request = r5.x_2(primary as UUID, secondary as z5.n_2, tertiary as Set<String>)
        val constraints = (secondary as z5.n_2).j
        val hasUnsupportedConstraints = constraints.b() || constraints.e || constraints.c || constraints.d
        val spec = secondary as z5.n_2
        // Expedited work accepts no constraint other than network and storage, and no initial
        // delay. Either one throws IllegalArgumentException.
        if (spec.q) {
            if (hasUnsupportedConstraints) throw IllegalArgumentException("Expedited jobs only support network and storage constraints")
            if (spec.g > 0L) throw IllegalArgumentException("Expedited jobs cannot be delayed")
        }
        val traceTag = spec.x
        // Without a trace tag, one is derived from spec.c split on dots, and a single-segment name
        // is used unchanged. Tags of any origin are cut to 127 characters.
        if (traceTag == null) {
            val parts = yb.m_2.b0(spec.c, arrayOf(".")) as List<*>
            val label = if (parts.size == 1) parts[0] as String else db.m_2.H0(parts) as String
            spec.x = if (label.length > 127) yb.m_2.j0(127, label) else label
        } else if (traceTag.length > 127) {
            (secondary as z5.n_2).x = yb.m_2.j0(127, traceTag)
        }
        val id = UUID.randomUUID()
        primary = id
        val idString = id.toString()
        val other = secondary as z5.n_2
        secondary = z5.n_2(idString, other.b, other.c, other.d, r5.h_2(other.e), r5.h_2(other.f), other.g, other.h, other.i,
            r5.e_2(other.j), other.k, other.l, other.m, other.n, other.o_3, other.p, other.q, other.r, other.s, other.u,
            other.v, other.w, other.x, other.y, 524288)
        return request
    }

    /**
     * True only for an entry with a non-null g that is also in primary or secondary. tertiary is
     * not consulted.
     */
    fun hasPendingEntry(entry: k2.i0_2): Boolean {
        val isNested = entry.g != null
        val isTracked = ((primary as n9.c_2).b as b2_2).contains(entry) || ((secondary as n9.c_2).b as b2_2).contains(entry)
        return isNested && isTracked
    }

    @Throws(IOException::class)
    fun encode(value: Any, stream: ByteArrayOutputStream) {
        val encoders = primary as HashMap<*, *>
        val context = b9.f_2(stream, encoders, secondary as HashMap<*, *>, tertiary as y8.d_2)
        // The encoder is looked up by the exact runtime class, so a subclass needs its own entry.
        // An unregistered class throws y8.b_2.
        val encoder = encoders[value.javaClass] as y8.d_2?
        if (encoder == null) {
            throw y8.b_2("No encoder for " + value.javaClass.toString())
        }
        encoder.a(value, context)
    }

    /**
     * Reads take no lock. A thread with no slot gets null.
     */
    fun getThreadLocalValue(): Any? {
        val threadId = h1.e_2.b()
        if (threadId == h1.m_2.a) {
            return tertiary
        }
        val values = (primary as AtomicReference<*>).get() as h1.l_2
        val index = values.a(threadId)
        return if (index >= 0) values.c[index] else null
    }

    fun getConfig(): s1.n_2? {
        return (tertiary as u1.b_2).a.c
    }

    /**
     * The cache is rebuilt only when LocaleList.getDefault() returns a different instance.
     * Identity is compared, not contents, so an equal but new list still rebuilds.
     */
    fun getLocaleList(): c3.b_2 {
        val platformLocaleList = LocaleList.getDefault()
        val cached: c3.b_2?
        synchronized(tertiary as z5.e_2) {
            cached = secondary as c3.b_2?
            if (cached == null || platformLocaleList !== primary as LocaleList?) {
                val size = platformLocaleList.size()
                val locales = ArrayList<c3.a_2>(size)
                for (i in 0 until size) {
                    locales.add(c3.a_2(platformLocaleList.get(i)))
                }
                val localeList = c3.b_2(locales)
                primary = platformLocaleList
                secondary = localeList
                return localeList
            }
        }
        return cached!!
    }

    fun getTimestamp(): Long {
        return (tertiary as u1.b_2).a.d
    }

    /**
     * Returns true when the notification was shown or is suppressed by "gcm.n.noui". It returns
     * false without showing anything when the app process is in the foreground (importance 100)
     * and the keyguard is not up.
     */
    fun showNotification(): Boolean {
        if ((tertiary as q5.h_2).i("gcm.n.noui")) return true
        val service = secondary as FirebaseMessagingService
        val keyguardManager = service.getSystemService("keyguard") as KeyguardManager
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
        val imageUrl = (tertiary as q5.h_2).u("gcm.n.image")
        val download: l9.r_2? = if (!TextUtils.isEmpty(imageUrl)) {
            try {
                l9.r_2(URL(imageUrl))
            } catch (e1: MalformedURLException) {
                Log.w("FirebaseMessaging", "Not downloading image, bad URL: $imageUrl")
                null
            }
        } else null
        // The image download starts on the executor before the notification is built, so it runs
        // alongside the channel, icon and intent setup.
        if (download != null) {
            val executor = primary as ExecutorService
            val completion = i8.h_2()
            download.b = executor.submit(a6.a_2(13, download, completion))
            download.c = completion.a
        }

        val context = secondary as FirebaseMessagingService
        val params = tertiary as q5.h_2
        val packageManager = context.packageManager
        val packageName = context.packageName
        val metaData: Bundle = try {
            val applicationInfo = packageManager.getApplicationInfo(packageName, 128)
            applicationInfo?.metaData ?: Bundle.EMPTY
        } catch (e1: PackageManager.NameNotFoundException) {
            Log.w("FirebaseMessaging", "Couldn't get own application info: $e1")
            Bundle.EMPTY
        }

        var channelId: String? = params.u("gcm.n.android_channel_id")
        run channel@{
            try {
                // Apps targeting an SDK below 26 get no channel id. Otherwise the order is the
                // requested channel, then the manifest default, then a fallback channel created on
                // first use.
                if (context.packageManager.getApplicationInfo(context.packageName, 0).targetSdkVersion < 26) {
                    channelId = null
                    return@channel
                }
            } catch (e1: PackageManager.NameNotFoundException) {
                channelId = null
                return@channel
            }
            val notificationManager = context.getSystemService(NotificationManager::class.java)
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
                // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT. The label falls back to
                // "Misc" when the string resource is missing.
                notificationManager.createNotificationChannel(NotificationChannel("fcm_fallback_notification_channel", label, 3))
            }
        }

        val requestCodes = l9.e_2.a
        val appPackage = context.packageName
        val resources = context.resources
        val appPackageManager = context.packageManager
        val builder = o3.h_2(context, channelId)
        val title = params.s(resources, appPackage, "gcm.n.title")
        if (!TextUtils.isEmpty(title)) {
            builder.e = o3.h_2.b(title)
        }

        val body = params.s(resources, appPackage, "gcm.n.body")
        if (!TextUtils.isEmpty(body)) {
            builder.f = o3.h_2.b(body)
            val style = o3.f_2()
            style.b = o3.h_2.b(body)
            builder.d(style)
        }

        val iconName = params.u("gcm.n.icon")
        var iconId = 0
        // Icon order: the named drawable, the named mipmap, the manifest default, the app icon,
        // then the system default. This means the icon is never 0.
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
        builder.s.icon = iconId

        // "gcm.n.sound2" takes precedence over "gcm.n.sound". The value "default", and a name with
        // no raw resource, both use the default notification sound (RingtoneManager type 2).
        var soundName = params.u("gcm.n.sound2")
        if (TextUtils.isEmpty(soundName)) {
            soundName = params.u("gcm.n.sound")
        }
        val soundUri: Uri? = if (TextUtils.isEmpty(soundName)) {
            null
        } else if ("default" != soundName && resources.getIdentifier(soundName, "raw", appPackage) != 0) {
            Uri.parse("android.resource://$appPackage/raw/$soundName")
        } else {
            RingtoneManager.getDefaultUri(2)
        }
        if (soundUri != null) {
            val notification = builder.s
            notification.sound = soundUri
            notification.audioStreamType = -1
            notification.audioAttributes = o3.g_2.a(o3.g_2.d(o3.g_2.c(o3.g_2.b(), 4), 5))
        }

        val clickAction = params.u("gcm.n.click_action")
        // Tap target order: click_action, then link_android, then link, then the launch intent.
        // With none of these, the notification has no content intent.
        val intent: Intent? = if (!TextUtils.isEmpty(clickAction)) {
            val actionIntent = Intent(clickAction)
            actionIntent.setPackage(appPackage)
            actionIntent.flags = 268435456
            actionIntent
        } else {
            var link = params.u("gcm.n.link_android")
            if (TextUtils.isEmpty(link)) {
                link = params.u("gcm.n.link")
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
            // 67108864 is FLAG_ACTIVITY_CLEAR_TOP. 1140850688 below is FLAG_ONE_SHOT |
            // FLAG_IMMUTABLE.
            intent.addFlags(67108864)
            val data = params.a_4 as Bundle
            val extras = Bundle(data)
            // Keys with the notification and internal prefixes are removed, so the activity
            // receives only the app's own data fields.
            for (key in data.keySet()) {
                if (!key.startsWith("google.c.") && !key.startsWith("gcm.n.") && !key.startsWith("gcm.notification.")) {
                    continue
                }
                extras.remove(key)
            }
            intent.putExtras(extras)
            if (params.i("google.c.a.e")) {
                intent.putExtra("gcm.n.analytics_data", params.C())
            }
            // Each PendingIntent takes a new request code from the shared counter, so a later
            // notification never overwrites an earlier one's intent.
            PendingIntent.getActivity(context, requestCodes.incrementAndGet(), intent, 1140850688)
        }
        builder.g = contentIntent

        // A delete intent exists only when "google.c.a.e" is set. Dismissal is then delivered as a
        // wrapped broadcast to this package.
        val deleteIntent: PendingIntent? = if (!params.i("google.c.a.e")) {
            null
        } else {
            val dismissIntent = Intent("com.google.firebase.messaging.NOTIFICATION_DISMISS").putExtras(params.C())
            PendingIntent.getBroadcast(context, requestCodes.incrementAndGet(),
                Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.packageName)
                    .putExtra("wrapped_intent", dismissIntent), 1140850688)
        }
        if (deleteIntent != null) {
            builder.s.deleteIntent = deleteIntent
        }

        val colorName = params.u("gcm.n.color")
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
            builder.o = resolvedColor
        }
        builder.c(!params.i("gcm.n.sticky"))
        builder.m = params.i("gcm.n.local_only")

        val ticker = params.u("gcm.n.ticker")
        if (ticker != null) {
            builder.s.tickerText = o3.h_2.b(ticker)
        }

        var priority = params.m("gcm.n.notification_priority")
        // Out-of-range values are logged and dropped rather than clamped: priority must be in
        // -2..2, visibility in -1..1, and count at least 0.
        if (priority != null && (priority < -2 || priority > 2)) {
            Log.w("FirebaseMessaging", "notificationPriority is invalid $priority. Skipping setting notificationPriority.")
            priority = null
        }
        if (priority != null) {
            builder.j = priority
        }
        var visibility = params.m("gcm.n.visibility")
        if (visibility != null && (visibility < -1 || visibility > 1)) {
            Log.w("NotificationParams", "visibility is invalid: $visibility. Skipping setting visibility.")
            visibility = null
        }
        if (visibility != null) {
            builder.p = visibility
        }
        var notificationCount = params.m("gcm.n.notification_count")
        if (notificationCount != null && notificationCount < 0) {
            Log.w("FirebaseMessaging", "notificationCount is invalid: $notificationCount. Skipping setting notificationCount.")
            notificationCount = null
        }
        if (notificationCount != null) {
            builder.i = notificationCount
        }

        val eventTime = params.r()
        if (eventTime != null) {
            builder.k = true
            builder.s.`when` = eventTime
        }
        val vibrateTimings = params.v()
        if (vibrateTimings != null) {
            builder.s.vibrate = vibrateTimings
        }
        val lightSettings = params.o()
        if (lightSettings != null) {
            val argb = lightSettings[0]
            val onMs = lightSettings[1]
            val offMs = lightSettings[2]
            val notification = builder.s
            notification.ledARGB = argb
            notification.ledOnMS = onMs
            notification.ledOffMS = offMs
            // The show-lights flag (bit 1) is set only when both on and off durations are nonzero,
            // and is cleared otherwise.
            notification.flags = (if (onMs != 0 && offMs != 0) 1 else 0) or (1.inv() and notification.flags)
        }
        // Defaults bits: 1 is sound, 2 is vibration and 4 is lights. Default lights also force the
        // show-lights flag.
        var defaults = if (params.i("gcm.n.default_sound")) 1 else 0
        if (params.i("gcm.n.default_vibrate_timings")) {
            defaults = defaults or 2
        }
        if (params.i("gcm.n.default_light_settings")) {
            defaults = defaults or 4
        }
        val notification = builder.s
        notification.defaults = defaults
        if ((defaults and 4) != 0) {
            notification.flags = notification.flags or 1
        }

        val tagValue = params.u("gcm.n.tag")
        // Without a tag, the uptime-based tag makes each notification distinct. A repeated
        // explicit tag with id 0 replaces the earlier notification.
        val tag = if (TextUtils.isEmpty(tagValue)) {
            "FCM-Notification:" + SystemClock.uptimeMillis()
        } else tagValue

        if (download != null) {
            try {
                val task = download.c
                q7.s_2.f(task)
                // 5L is passed as the wait for the image. On timeout or interruption the download
                // is closed and the notification is shown without the picture.
                val bitmap = x4.v_2.Q(task, 5L) as Bitmap?
                val largeIcon: IconCompat? = if (bitmap == null) null else IconCompat(1).also {
                    it.b = bitmap
                }
                builder.h = largeIcon
                val style = o3.e_2()
                val picture: IconCompat? = if (bitmap == null) null else IconCompat(1).also {
                    it.b = bitmap
                }
                style.b = picture
                style.c = null
                style.d = true
                builder.d(style)
            } catch (e: ExecutionException) {
                Log.w("FirebaseMessaging", "Failed to download image: " + e.cause)
            } catch (e: InterruptedException) {
                Log.w("FirebaseMessaging", "Interrupted while downloading image, showing notification without it")
                download.close()
                // Restores the interrupt flag that catching InterruptedException cleared.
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
        notificationManager.notify(tag, 0, builder.a())
        return true
    }

    /**
     * The key is removed under the map's lock before the timeout is cancelled. cancel(false) does
     * not interrupt a timeout task that is already running.
     */
    override fun onComplete(task: Task<*>) {
        val owner = primary as m7.c_2
        val key = secondary as String
        val timeout = tertiary as ScheduledFuture<*>
        val pending = owner.a
        synchronized(pending) { pending.remove(key) }
        timeout.cancel(false)
    }

    /**
     * Bits 0-1 of metadata.c cache the glyph lookup: 0 means not checked, 1 means no glyph, 2
     * means has glyph. Bit 2 is kept. For example, c = 4 with a glyph becomes 6, so later calls
     * return true without calling hasGlyph.
     */
    fun checkGlyph(sequence: CharSequence, start: Int, end: Int, metadata: g4.v_2): Boolean {
        if ((metadata.c and 3) == 0) {
            val glyphChecker = tertiary as g4.g_2
            val table = metadata.b()
            val offset = table.a(8)
            if (offset != 0) {
                (table.d as ByteBuffer).getShort(offset + table.a)
            }
            val defaultChecker = glyphChecker as g4.c_2
            // The StringBuilder is per thread and cleared on each call, so concurrent callers
            // never share one buffer.
            val builders = g4.c_2.b as ThreadLocal<StringBuilder?>
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val builder = builders.get()!!
            builder.setLength(0)
            for (index in start until end) {
                builder.append(sequence[index])
            }
            val hasGlyph = defaultChecker.a.hasGlyph(builder.toString())
            val kept = metadata.c and 4
            metadata.c = if (hasGlyph) kept or 2 else kept or 1
        }
        return (metadata.c and 3) == 2
    }

    suspend fun fetchProductDetails(product: kh.a_2) {
        (secondary as wh.h0_2).f()
        val backend = primary as zd.f_2
        val client = backend.f
        val collector = tertiary as jh.a_2
        val pageUrl = product.c
        val productId = product.a
        val collected: rc.a0_2? = synchronized(collector) {
            val entry = collector.a.get(pageUrl) as cb.l_2?
            val json = entry?.a as rc.a0_2?
            if (json == null || jh.a_2.a("product_id", json) != productId) null else json
        }
        val body = rc.b0_2()
        cd.d_2.O(body, "product", c1_2(21, product, collected))
        val reviews = collected?.get("reviews") as rc.n_2?
        body.b("reviews", rc.e_2(db.m_2.S0(((reviews as? rc.e_2) ?: db.u_2.a) as Iterable<*>, 200)))
        val similarProducts = collected?.get("similar_products") as rc.n_2?
        body.b("similar_products", rc.e_2(db.m_2.S0(((similarProducts as? rc.e_2) ?: db.u_2.a) as Iterable<*>, 20)))
        val request = backend.d("/v1/products/ingest", "POST", body.a())
        // The cancellation handler is registered before the call is started, so cancelling the
        // coroutine also reaches the call.
        val response = suspendCancellableCoroutine<Any?> { continuation ->
            val call = client.b(request)
            continuation.invokeOnCancellation(dc.r_2(6, call))
            call.f(lc.b_2(continuation))
        }
        (response as Closeable).use {
            val httpResponse = it as uc.d0_2
            // The response is closed by use on both the success and the error path.
            if (httpResponse.d != 200) {
                throw backend.a(httpResponse)
            }
        }
    }

    suspend fun runCoroutine(): Any? {
        when (kind) {
            27 -> {
                (primary as md.k0_2).b()
                (secondary as md.f_2).b()
                (tertiary as md.z_2).a()
                return Unit
            }
            else -> {
                // With no purchase data the result is null. Otherwise there is one link entry per
                // domain that yields at least one URL.
                val purchases = (primary as nh.q0_2).d() as ph.c_2? ?: return null
                val links = ArrayList<ph.d_2>()
                for (entry in purchases.b.entries) {
                    val domain = entry.key as String
                    val ids = entry.value as List<*>
                    val lastChecked = (secondary as q5.h_2).x(purchases.a, domain) as Long?
                    val now = (tertiary as Clock).millis()
                    // order pages are offered again at most every two hours per domain
                    val link: ph.d_2? = if (lastChecked == null || now - lastChecked >= 7200000L) {
                        // Domains rejected by ph.t_2.a yield no URLs. One domain always gets a
                        // fixed archive page regardless of ids. The others get one page per order
                        // id.
                        val urls: List<String> = if (!ph.t_2.a(domain)) {
                            db.u_2.a as List<String>
                        } else if (domain == "wildberries.ru") {
                            cd.l_2.G("https://www.wildberries.ru/lk/myorders/archive") as List<String>
                        } else {
                            val matching = ArrayList<Any?>()
                            for (candidate in db.m_2.v0(ids) as Iterable<*>) {
                                val orderId = candidate as String
                                // Only ids of 1 to 64 characters from [A-Za-z0-9_-] are used, so
                                // each can be appended to the URL without escaping.
                                val pattern = Pattern.compile("[A-Za-z0-9_-]{1,64}")
                                if (pattern.matcher(orderId).matches()) {
                                    matching.add(candidate)
                                }
                            }
                            (db.m_2.S0(matching, 5) as Iterable<*>).map { candidate ->
                                val orderId = candidate as String
                                if (domain == "ozon.ru") {
                                    "https://www.ozon.ru/my/orderdetails/?order=" + orderId
                                } else if (domain != "market.yandex.ru") {
                                    "https://www.lamoda.ru/sales/order/view/order_id/" + orderId + "/"
                                } else {
                                    "https://market.yandex.ru/my/order/" + orderId
                                }
                            }
                        }
                        // A domain whose URL list is empty is left out of the result.
                        val nonEmptyUrls = if (urls.isEmpty()) null else urls
                        if (nonEmptyUrls != null) ph.d_2(domain, nonEmptyUrls) else null
                    } else null
                    if (link != null) {
                        links.add(link)
                    }
                }
                return ph.e_2(purchases.a, links)
            }
        }
    }

    fun hasAnyEntries(): Boolean {
        return !(((primary as n9.c_2).b as b2_2).isEmpty() && ((tertiary as n9.c_2).b as b2_2).isEmpty() && ((secondary as n9.c_2).b as b2_2).isEmpty())
    }

    override fun shutdown() {
        (primary as ConnectivityManager).unregisterNetworkCallback(tertiary as m6.f_2)
    }

    fun hasNoPending(): Boolean {
        if ((primary as p2_2).value === secondary) {
            val next = tertiary as SessionStore?
            if (next == null || !next.hasNoPending()) {
                return false
            }
        }
        return true
    }

    override fun toString(): String {
        return when (kind) {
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
        // Signatures are exactly 64 bytes, R followed by s. Any other length fails before the key
        // is touched.
        if (signature.size != 64) {
            throw GeneralSecurityException("The length of the signature is not 64.")
        }
        val keyBytes = (primary as p8.a_2).a
        val publicKey = ByteArray(keyBytes.size)
        System.arraycopy(keyBytes, 0, publicKey, 0, keyBytes.size)

        if (signature.size == 64) {
            val sBytes = Arrays.copyOfRange(signature, 32, 64)
            // The scalar s (the last 32 bytes, little-endian) is compared with c_2.b from the most
            // significant byte down. Only a strictly smaller s reaches the hash and point checks.
            // An equal s leaves the loop without a match, and a larger one breaks out; both end in
            // the final "Signature check failed." exception.
            check@ for (index in 31 downTo 0) {
                val sByte = sBytes[index].toInt() and 0xff
                val orderByte = c_2.b[index].toInt() and 0xff
                if (sByte != orderByte) {
                    if (sByte < orderByte) {
                        val digest = o8.c_2.b.a.e() as MessageDigest
                        // The hash input is R (the first 32 signature bytes), then the public key,
                        // then the message, in the order Ed25519 defines. Changing the order makes
                        // every valid signature fail.
                        digest.update(signature, 0, 32)
                        digest.update(publicKey)
                        digest.update(message)
                        val h = digest.digest()
                        // reduce the 64-byte hash modulo the group order, in 21-bit limbs
                        val s1 = c_2.e(0, h) and 0x1fffffL
                        val s2 = (c_2.f(2, h) shr 5) and 0x1fffffL
                        val s3 = (c_2.e(5, h) shr 2) and 0x1fffffL
                        val s4 = (c_2.f(7, h) shr 7) and 0x1fffffL
                        val s5 = (c_2.f(10, h) shr 4) and 0x1fffffL
                        val s6 = (c_2.e(13, h) shr 1) and 0x1fffffL
                        val s7 = (c_2.f(15, h) shr 6) and 0x1fffffL
                        val s8 = (c_2.e(18, h) shr 3) and 0x1fffffL
                        val s10 = c_2.e(21, h) and 0x1fffffL
                        val s11 = (c_2.f(23, h) shr 5) and 0x1fffffL
                        val s12 = (c_2.e(26, h) shr 2) and 0x1fffffL
                        val s13 = (c_2.f(28, h) shr 7) and 0x1fffffL
                        val s14 = (c_2.f(31, h) shr 4) and 0x1fffffL
                        val s15 = (c_2.e(34, h) shr 1) and 0x1fffffL
                        val s16 = (c_2.f(36, h) shr 6) and 0x1fffffL
                        val s17 = (c_2.e(39, h) shr 3) and 0x1fffffL
                        val s18 = c_2.e(42, h) and 0x1fffffL
                        val s19 = (c_2.f(44, h) shr 5) and 0x1fffffL
                        val s20 = (c_2.e(47, h) shr 2) and 0x1fffffL
                        val s21 = (c_2.f(49, h) shr 7) and 0x1fffffL
                        val s22 = (c_2.f(52, h) shr 4) and 0x1fffffL
                        val s23 = (c_2.e(55, h) shr 1) and 0x1fffffL
                        val s24 = (c_2.f(57, h) shr 6) and 0x1fffffL
                        val s25 = c_2.f(60, h) shr 3
                        val s26 = s18 - s25 * 683901L
                        val s27 = s25 * 136657L + s17 - s24 * 683901L
                        val s28 = s24 * 136657L + (s16 - s25 * 997805L) - s23 * 683901L
                        val s29 = s23 * 136657L + (s25 * 654183L + s15 - s24 * 997805L) - s22 * 683901L
                        val s30 = s22 * 136657L + (s24 * 654183L + (s25 * 470296L + s14) - s23 * 997805L) - s21 * 683901L
                        val s31 = s20 * 666643L + s7
                        val s32 = s20 * 654183L + (s21 * 470296L + (s22 * 666643L + s10))
                        val s33 = s20 * 136657L + (s22 * 654183L + (s23 * 470296L + (s24 * 666643L + s12)) - s21 * 997805L)
                        // Adding 1048576 (2^20) before shifting by 21 rounds the carry to the
                        // nearest value, so each limb stays roughly within -2^20..2^20 rather than
                        // only 0..2^21.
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
                        // From here the carries are plain floor shifts, so every limb ends in
                        // 0..2^21-1. The byte packing below depends on that, since it ORs
                        // neighbouring limbs together.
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
                        // The reduced scalar is written back over h. It packs eleven 21-bit limbs
                        // into 32 bytes, and the bit offsets shift by 5, 2, 7 and so on as limbs
                        // cross byte boundaries.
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
                        val y = c_2.d(publicKey)
                        val z = LongArray(10)
                        z[0] = 1L
                        val t = LongArray(10)
                        val u = LongArray(10)
                        val v = LongArray(10)
                        val vxx = LongArray(10)
                        val check = LongArray(10)
                        c_2.k(u, y)
                        c_2.g(v, u, d_2.a)
                        c_2.m(u, u, z)
                        c_2.n(v, v, z)
                        val v3 = LongArray(10)
                        c_2.k(v3, v)
                        c_2.g(v3, v3, v)
                        c_2.k(x, v3)
                        c_2.g(x, x, v)
                        c_2.g(x, x, u)
                        val t0 = LongArray(10)
                        val t1 = LongArray(10)
                        val t2 = LongArray(10)
                        c_2.k(t0, x)
                        c_2.k(t1, t0)
                        c_2.k(t1, t1)
                        c_2.g(t1, x, t1)
                        c_2.g(t0, t0, t1)
                        c_2.k(t0, t0)
                        c_2.g(t0, t1, t0)
                        c_2.k(t1, t0)
                        for (k in 1 until 5) {
                            c_2.k(t1, t1)
                        }
                        c_2.g(t0, t1, t0)
                        c_2.k(t1, t0)
                        for (k in 1 until 10) {
                            c_2.k(t1, t1)
                        }
                        c_2.g(t1, t1, t0)
                        c_2.k(t2, t1)
                        for (k in 1 until 20) {
                            c_2.k(t2, t2)
                        }
                        c_2.g(t1, t2, t1)
                        c_2.k(t1, t1)
                        for (k in 1 until 10) {
                            c_2.k(t1, t1)
                        }
                        c_2.g(t0, t1, t0)
                        c_2.k(t1, t0)
                        for (k in 1 until 50) {
                            c_2.k(t1, t1)
                        }
                        c_2.g(t1, t1, t0)
                        c_2.k(t2, t1)
                        for (k in 1 until 100) {
                            c_2.k(t2, t2)
                        }
                        c_2.g(t1, t2, t1)
                        c_2.k(t1, t1)
                        for (k in 1 until 50) {
                            c_2.k(t1, t1)
                        }
                        c_2.g(t0, t1, t0)
                        c_2.k(t0, t0)
                        c_2.k(t0, t0)
                        c_2.g(x, t0, x)
                        c_2.g(x, x, v3)
                        c_2.g(x, x, u)
                        c_2.k(vxx, x)
                        c_2.g(vxx, vxx, v)
                        c_2.m(check, vxx, u)
                        // If the first candidate fails the check, a second comparison is tried and
                        // x is adjusted by d_2.c. When both fail, the key bytes do not decode to a
                        // curve point and verification stops with an exception.
                        if (c_2.a(check)) {
                            c_2.n(check, vxx, u)
                            if (c_2.a(check)) {
                                throw GeneralSecurityException("Cannot convert given bytes to extended projective coordinates. No square root exists for modulo 2^255-19")
                            }
                            c_2.g(x, x, d_2.c)
                        }
                        // An x of zero cannot carry a set sign bit. Such an encoding is rejected
                        // so one point cannot have two encodings.
                        if (!c_2.a(x) && ((publicKey[31].toInt() and 0xff) shr 7) != 0) {
                            throw GeneralSecurityException("Cannot convert given bytes to extended projective coordinates. Computed x is zero and encoded x's least significant bit is not zero")
                        }
                        val xSign = c_2.c(x)[0].toInt() and 1
                        val lastKeyByte = publicKey[31]
                        var bit = 255
                        // Flipping x whenever its parity already matches the encoded sign bit
                        // leaves the point with the opposite sign, which gives the negated key
                        // used in h * (-A).
                        if (xSign == ((lastKeyByte.toInt() and 0xff) shr 7)) {
                            for (k in 0 until 10) {
                                x[k] = -x[k]
                            }
                        }
                        c_2.g(t, x, y)

                        // precompute odd multiples of the negated key point
                        val negatedKey = SessionStore(x, y, z, 5)
                        val negatedKeyWithT = z7.e_2(5, negatedKey, t)
                        val table = arrayOfNulls<b_2>(8)
                        table[0] = b_2(negatedKeyWithT)
                        val doubled = SessionStore(5)
                        val yy = doubled.tertiary as LongArray
                        val xx = doubled.primary as LongArray
                        val zz = LongArray(10)
                        val doubledPartial = o0.j_2(5, doubled, zz)
                        val sumSquared = LongArray(10)
                        c_2.k(xx, x)
                        c_2.k(yy, y)
                        c_2.k(zz, z)
                        c_2.n(zz, zz, zz)
                        val sum = doubled.secondary as LongArray
                        c_2.n(sum, x, y)
                        c_2.k(sumSquared, sum)
                        c_2.n(sum, yy, xx)
                        c_2.m(yy, yy, xx)
                        c_2.m(xx, sumSquared, sum)
                        c_2.m(zz, zz, yy)
                        val doubledKey = z7.e_2(doubledPartial)
                        // table[k] holds the (2k+1)-th multiple, each built by adding the doubled
                        // point to the previous entry. A digit d, which is odd, is looked up as
                        // table[|d| / 2]. For example, digit 5 uses table[2] and digit -7 uses
                        // table[3] with subtraction.
                        for (k in 1 until 8) {
                            c_2.b(doubledPartial, doubledKey, table[k - 1])
                            table[k] = b_2(z7.e_2(doubledPartial))
                        }

                        // double-scalar multiplication h * (-A) + s * B
                        val hSlide = c_2.j(h)
                        val sSlide = c_2.j(sBytes)
                        val result = o0.j_2()
                        val resultT = result.c as LongArray
                        val resultXyz = result.b as SessionStore
                        val partial = z7.e_2(5)
                        // Leading positions where both sliding digits are zero are skipped, so the
                        // doubling loop starts at the highest nonzero digit of either scalar.
                        while (bit >= 0 && hSlide[bit].toInt() == 0 && sSlide[bit].toInt() == 0) {
                            bit--
                        }
                        // Each step doubles the accumulated point once, then adds or subtracts the
                        // table entry for the h digit and the fixed base table d_2.e entry for the
                        // s digit. A zero digit adds nothing.
                        while (bit >= 0) {
                            val px = LongArray(10)
                            val py = LongArray(10)
                            val pz = LongArray(10)
                            val rx = resultXyz.primary as LongArray
                            val ry = resultXyz.tertiary as LongArray
                            val rz = resultXyz.secondary as LongArray
                            c_2.g(px, rx, resultT)
                            c_2.g(py, rz, ry)
                            c_2.g(pz, ry, resultT)
                            val tmp = LongArray(10)
                            c_2.k(rx, px)
                            c_2.k(ry, py)
                            c_2.k(resultT, pz)
                            c_2.n(resultT, resultT, resultT)
                            c_2.n(rz, px, py)
                            c_2.k(tmp, rz)
                            c_2.n(rz, ry, rx)
                            c_2.m(ry, ry, rx)
                            c_2.m(rx, tmp, rz)
                            c_2.m(resultT, resultT, ry)
                            val hDigit = hSlide[bit]
                            if (hDigit > 0) {
                                z7.e_2.h(partial, result)
                                c_2.b(result, partial, table[hSlide[bit] / 2])
                            } else if (hDigit < 0) {
                                z7.e_2.h(partial, result)
                                c_2.l(result, partial, table[-hSlide[bit] / 2])
                            }
                            val sDigit = sSlide[bit]
                            if (sDigit > 0) {
                                z7.e_2.h(partial, result)
                                c_2.b(result, partial, d_2.e[sSlide[bit] / 2])
                            } else if (sDigit < 0) {
                                z7.e_2.h(partial, result)
                                c_2.l(result, partial, d_2.e[-sSlide[bit] / 2])
                            }
                            bit--
                        }

                        // convert the result to affine coordinates and encode it
                        val outX = LongArray(10)
                        val outY = LongArray(10)
                        val outZ = LongArray(10)
                        val rx = resultXyz.primary as LongArray
                        val ry = resultXyz.tertiary as LongArray
                        c_2.g(outX, rx, resultT)
                        c_2.g(outY, resultXyz.secondary as LongArray, ry)
                        c_2.g(outZ, ry, resultT)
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
                        c_2.k(zSquared, outZ)
                        c_2.k(work1, zSquared)
                        c_2.k(work0, work1)
                        c_2.g(z9, work0, outZ)
                        c_2.g(z11, z9, zSquared)
                        c_2.k(work0, z11)
                        c_2.g(z2to5, work0, z9)
                        c_2.k(work0, z2to5)
                        c_2.k(work1, work0)
                        c_2.k(work0, work1)
                        c_2.k(work1, work0)
                        c_2.k(work0, work1)
                        c_2.g(z2to10, work0, z2to5)
                        c_2.k(work0, z2to10)
                        c_2.k(work1, work0)
                        for (k in 2 until 10 step 2) {
                            c_2.k(work0, work1)
                            c_2.k(work1, work0)
                        }
                        c_2.g(z2to20, work1, z2to10)
                        c_2.k(work0, z2to20)
                        c_2.k(work1, work0)
                        for (k in 2 until 20 step 2) {
                            c_2.k(work0, work1)
                            c_2.k(work1, work0)
                        }
                        c_2.g(work0, work1, z2to20)
                        c_2.k(work1, work0)
                        c_2.k(work0, work1)
                        for (k in 2 until 10 step 2) {
                            c_2.k(work1, work0)
                            c_2.k(work0, work1)
                        }
                        c_2.g(z2to50, work0, z2to10)
                        c_2.k(work0, z2to50)
                        c_2.k(work1, work0)
                        for (k in 2 until 50 step 2) {
                            c_2.k(work0, work1)
                            c_2.k(work1, work0)
                        }
                        c_2.g(z2to100, work1, z2to50)
                        c_2.k(work1, z2to100)
                        c_2.k(work0, work1)
                        for (k in 2 until 100 step 2) {
                            c_2.k(work1, work0)
                            c_2.k(work0, work1)
                        }
                        c_2.g(work1, work0, z2to100)
                        c_2.k(work0, work1)
                        c_2.k(work1, work0)
                        for (k in 2 until 50 step 2) {
                            c_2.k(work0, work1)
                            c_2.k(work1, work0)
                        }
                        c_2.g(work0, work1, z2to50)
                        c_2.k(work1, work0)
                        c_2.k(work0, work1)
                        c_2.k(work1, work0)
                        c_2.k(work0, work1)
                        c_2.k(work1, work0)
                        c_2.g(recip, work1, z11)
                        c_2.g(affineX, outX, recip)
                        c_2.g(affineY, outY, recip)
                        val encoded = c_2.c(affineY)
                        // The encoding follows Ed25519: the y bytes with the parity of x placed in
                        // the top bit of byte 31. A match with R (the first 32 signature bytes)
                        // accepts the signature.
                        encoded[31] = (encoded[31].toInt() xor ((c_2.c(affineX)[0].toInt() and 1) shl 7)).toByte()
                        for (k in 0 until 32) {
                            if (encoded[k] != signature[k]) {
                                break@check
                            }
                        }
                        return
                    }
                    break
                }
            }
        }
        throw GeneralSecurityException("Signature check failed.")
    }

    @Throws(URISyntaxException::class)
    fun handleLink(link: ld.g_2) {
        // Only links on the configured API host are treated as login links. Every other link goes
        // to the link opener with link.b.
        val host: String = URI("https://api.shop-helper.example").host!!
        val url = link.a
        if (sd.c_2.q(url, host)) {
            val notices = secondary as kd.d_2
            var token: String? = null
            // A token must be non-blank, at most 4096 characters and free of ISO control
            // characters. Query parts that fail URL decoding are ignored.
            if (sd.c_2.q(url, host)) {
                val query = runCatching { URI(url).rawQuery }.getOrNull()
                if (query != null) {
                    val tokens = ArrayList<String>()
                    for (part in yb.m_2.c0(query, charArrayOf('&')) as Iterable<String>) {
                        val value = if (yb.m_2.h0(part, '=') == "token" && yb.m_2.F(part, '=')) {
                            runCatching { URLDecoder.decode(yb.m_2.e0('=', part, part), "UTF-8") }.getOrNull()
                        } else null
                        if (value != null) {
                            tokens.add(value)
                        }
                    }
                    val candidate = db.m_2.P0(tokens) as String?
                    if (candidate != null && !yb.m_2.Q(candidate) && candidate.length <= 4096 &&
                        candidate.none { Character.isISOControl(it) }) {
                        token = candidate
                    }
                }
            }
            // The token only selects which notice is shown. In both cases navigation then goes to
            // bf.c_2.INSTANCE.
            notices.a(if (token == null)
                "\u0421\u0441\u044b\u043b\u043a\u0430 \u0434\u043b\u044f \u0432\u0445\u043e\u0434\u0430 \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d\u0430. \u0417\u0430\u043f\u0440\u043e\u0441\u0438\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 \u043a\u043e\u0434."
            else
                "\u0412\u0445\u043e\u0434 \u043f\u043e \u0441\u0441\u044b\u043b\u043a\u0435 \u043f\u043e\u043a\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u0412\u043e\u0439\u0434\u0438\u0442\u0435 \u043f\u043e \u043a\u043e\u0434\u0443 \u0438\u0437 \u043f\u0438\u0441\u044c\u043c\u0430.")
            (tertiary as ld.p_2).d(bf.c_2.INSTANCE)
            return
        }
        (primary as rd.a_2).a(url, link.b)
    }

    fun openUrl(url: String) {
        (primary as ld.p_2).c()
        (tertiary as rd.a_2).a(url, pd.e_2.TEXT)
    }

    fun showLoginError() {
        (primary as ld.p_2).d(bf.c_2.INSTANCE)
    }

    @Throws(IOException::class)
    fun subscribeToTopic(topic: String, authToken: String?, installationId: String?, action: String) {
        val app = secondary as q8.f_2
        // Fails before any network call when the installation auth token or id is missing, or when
        // the project id is null.
        if (authToken == null || installationId == null) {
            throw IOException("FIS auth token or FIS ID is empty")
        }
        app.a()
        val options = app.c
        val projectId = options.h
        app.a()
        val apiKey = options.a
        if (projectId == null) {
            throw IOException("Project ID or API Key is missing")
        }

        // Declare the URL for subscribing or unsubscribing the topic
        val url = URL("https://fcmregistrations.googleapis.com/v1/projects/$projectId/registrations/$installationId/topicSubscriptions/$topic:$action")
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Topic $action for: $topic with url: $url")
        }
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.requestMethod = "POST"
        urlConnection.setRequestProperty("x-goog-api-key", apiKey)
        urlConnection.setRequestProperty("x-goog-firebase-installations-auth", authToken)
        urlConnection.doOutput = false
        var responseCode = 0
        var responseMessage: String? = null
        // Any I/O failure while reading the status becomes SERVICE_NOT_AVAILABLE. Both streams are
        // closed and the connection disconnected whatever the outcome, and close errors are
        // ignored.
        try {
            responseCode = urlConnection.responseCode
            responseMessage = urlConnection.responseMessage
        } catch (ioException: IOException) {
            throw IOException("SERVICE_NOT_AVAILABLE", ioException)
        } finally {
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
        // Any 2xx succeeds. 403 and 404 fail with the server's message, 5xx with
        // INTERNAL_SERVER_ERROR, and all other codes with the numeric status.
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
     * A dispatch still held in tertiary is run first, before a new one replaces it. The new one
     * goes to the front of the handler queue.
     */
    fun scheduleOnLifecycle(event: androidx.lifecycle.o_2) {
        val delayedRunnable = tertiary as androidx.lifecycle.s0?
        delayedRunnable?.run()
        val dispatch = androidx.lifecycle.s0(primary as androidx.lifecycle.w_2, event)
        tertiary = dispatch
        (secondary as Handler).postAtFrontOfQueue(dispatch)
    }

    companion object {
        @JvmStatic
        fun updateNetworkState(store: SessionStore, network: Network?, isNew: Boolean) {
            // The changed network counts as connected only when isNew is true, whatever its
            // capabilities say. All other networks are judged by NET_CAPABILITY_INTERNET.
            val hasRoute = (store.primary as ConnectivityManager).allNetworks.any {
                if (it == network) isNew else {
                    val capabilities = (store.primary as ConnectivityManager).getNetworkCapabilities(it)
                    capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
            }
            val listener = store.secondary as r6.g_2
            // With a loader present, only listener.e is updated under the listener lock. Without
            // one, listener.b() is called instead.
            synchronized(listener) {
                val loader = listener.a.get() as d6.h_2?
                if (loader != null) {
                    listener.e = hasRoute
                } else listener.b()
            }
        }

        /**
         * 30L is passed as the wait. An IOException or RuntimeException cause is rethrown as is,
         * and any other cause is wrapped in IOException. Interruption and timeout both become
         * SERVICE_NOT_AVAILABLE.
         */
        @JvmStatic
        fun awaitResult(task: i8.n_2): Any? {
            return try {
                x4.v_2.Q(task, 30L)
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
