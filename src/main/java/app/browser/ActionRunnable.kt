/*
 * Runs one of many unrelated tasks, chosen by the integer kind, on the two operands captured at
 * construction. Each branch casts first and second to the types it needs, so a mismatched pairing
 * fails with ClassCastException at run time. Several branches share a few patterns: a result or
 * exception is passed to a completion object; cleanup runs in a finally block; shared lists are
 * read or changed under a lock. Two branches write serialized data to a file through a flushed
 * buffered writer. Nothing is kept between calls besides the three constructor values.
 */
package app.browser

import android.app.job.JobParameters
import android.os.Process
import android.os.StrictMode
import android.util.LongSparseArray
import android.webkit.WebView
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import com.posthog.PostHogEvent
import com.yandex.varioqub.config.OnFetchCompleteListener
import com.yandex.varioqub.config.impl.B
import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.idsync.impl.G
import io.appmetrica.analytics.impl.Ag
import io.appmetrica.analytics.impl.M9
import io.appmetrica.analytics.impl.O0
import io.appmetrica.analytics.impl.Pa
import io.appmetrica.analytics.impl.Ub
import io.appmetrica.analytics.impl.Y
import io.appmetrica.analytics.impl.qd
import io.appmetrica.analytics.impl.sg_2
import io.appmetrica.analytics.plugins.PluginErrorDetails
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.UUID
import java.util.concurrent.Callable
import app.core.g0_2
import app.core.z1_2
import ru.misaria.android.app.MainActivity
import x4.z_2

/**
 * The kind picks the branch run() takes, and first and second are its operands; the valid operand
 * types differ per kind.
 */
public class ActionRunnable(
    @JvmField public val kind: Int,
    @JvmField public val first: Any?,
    @JvmField public val second: Any?,
) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> {
                val workManager = this.first as s5.t_2
                val s = (this.second as UUID).toString()
                a6.i_2.a(workManager, s)
            }
            1 -> {
                val manager = this.first as ca.z0_2
                val url = this.second as String
                val entry = manager.d()
                if (entry != null) {
                    // The replacement entry is only built and saved when the URL differs from
                    // manager.d.b.z(); the f call below still runs for an unchanged URL. A null
                    // entry skips the whole branch.
                    if (url != manager.d.b.z()) {
                        val newEntry = ca.s0(url, entry.d(), entry.b())
                        manager.i = newEntry
                        manager.j = true
                        // With no target file the new entry is still kept in memory and passed to
                        // g below.
                        val target = manager.q.value as File?
                        if (target != null) {
                            try {
                                // Creates any missing parent directories before FileOutputStream
                                // opens the file.
                                target.parentFile?.mkdirs()
                                FileOutputStream(target).use { os ->
                                    val serializer = manager.a_4.b()
                                    val writer =
                                        BufferedWriter(
                                            OutputStreamWriter(os, yb.a_2.a),
                                            8192,
                                        )
                                    serializer.a.g(
                                        newEntry,
                                        ca.y0_2().b,
                                        writer,
                                    )
                                    // The writer is never closed, only the stream by use, so
                                    // without this flush up to 8192 buffered chars would never
                                    // reach the file.
                                    writer.flush()
                                }
                            } catch (e: Throwable) {
                                // A write failure is only reported, not rethrown, so the in-memory
                                // update and the g call below still happen.
                                g0_2.x(
                                    "Failed to persist push unregister: ",
                                    e,
                                    '.',
                                    manager.a_4.y,
                                )
                            }
                        }
                        // The false argument is passed on unchanged; its effect depends on
                        // manager.g.
                        manager.g(newEntry, false)
                    }
                    manager.f(entry.d(), entry.b())
                }
            }
            2 -> {
                val target = this.first as bc.k_2
                target.E(this.second as cc.d_2)
            }
            3 -> {
                val activity = this.first as MainActivity
                val dispatcher = this.second as d.f0_2
                activity.a_4.a(d.h_2(0, dispatcher, activity))
            }
            4 -> {
                val jobInfoSchedulerService = this.first as JobInfoSchedulerService
                // Passing false to jobFinished tells the job scheduler not to reschedule this job.
                jobInfoSchedulerService.jobFinished(this.second as JobParameters, false)
            }
            // Kinds 5 and 6 both call M9.a, and Kotlin picks the overload from the argument types.
            5 -> M9.a(this.first as sg_2, this.second as Ag)
            6 -> M9.a(this.first as M9, this.second as sg_2)
            7 -> O0.a(this.first as O0, this.second as PluginErrorDetails)
            8 -> Pa.a(this.first as sg_2, this.second as Pa)
            9 -> Ub.a(this.first as Ub, this.second as Y)
            10 -> qd.a(this.first as qd, this.second as List<Nothing>)
            11 -> B.a(this.first as B, this.second as OnFetchCompleteListener)
            12 -> {
                val firebaseMessaging = this.first as FirebaseMessaging
                val taskSource = this.second as i8.h_2
                try {
                    // The value from a() goes to b; an Exception goes to a instead, while an Error
                    // is not caught and propagates.
                    taskSource.b(firebaseMessaging.a())
                } catch (throwable: Exception) {
                    taskSource.a(throwable)
                }
            }
            13 -> {
                val instance = this.first as l9.r_2
                val taskSource = this.second as i8.h_2
                try {
                    taskSource.b(instance.m())
                } catch (throwable: Exception) {
                    taskSource.a(throwable)
                }
            }
            14 -> {
                sb.a_2.r(
                    this.first as n1.c_2,
                    this.second as LongSparseArray<*>,
                )
            }
            15 -> {
                val snapshot = this.first as s5.e_2
                val tokenExpirePromise = this.second as z5.i_2
                // The listeners are copied under the lock and notified outside of it.
                val listeners = synchronized(snapshot.k) { ArrayList(snapshot.j) }
                // Copying first means a listener added or removed during notification cannot cause
                // a ConcurrentModificationException, and no listener runs while the lock is held.
                listeners.forEach { listener ->
                    (listener as s5.b_2).b(tokenExpirePromise, false)
                }
            }
            16 -> {
                val navigator = this.first as sd.j1_2
                val webView = this.second as WebView
                val progressState = navigator.d.value as pd.m_2
                // Scrolls to the top only while the progress state is CHALLENGE; in any other
                // state nothing happens.
                if (progressState.f == pd.k_2.CHALLENGE) {
                    webView.scrollTo(0, 0)
                }
            }
            17 -> {
                val fromCache = this.first as gh.o_2
                (fromCache.c as z7.e_2).z(this.second as s5.j_2, 3)
            }
            18 -> {
                val holder = this.first as t8.n_2
                val provider = this.second as f9.a_2
                // Identity comparison against the sentinel t8.n_2.d: once b holds a provider, a
                // second call throws.
                if (holder.b !== t8.n_2.d) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Under the holder's lock, the old value of a is taken, a is cleared and b gets
                // the new provider in one step.
                val oldProvider = synchronized(holder) { holder.a.also { holder.a = null }.also { holder.b = provider } }
                // Throws NullPointerException if a was already null.
                oldProvider!!
            }
            19 -> {
                val providers = this.first as t8.m_2
                val provider = this.second as f9.a_2
                synchronized(providers) {
                    // While b is null the provider is queued in a without being called; after
                    // that, get() is called at once and its result goes into b.
                    if (providers.b == null) {
                        providers.a.add(provider)
                    } else {
                        providers.b.add(provider.get())
                    }
                }
            }
            20 -> {
                val factory = this.first as u8.a_2
                val runnable = this.second as Runnable
                // Changes the priority of the thread running this task, and sets its StrictMode
                // policy when d is not null; neither is restored after the wrapped runnable
                // returns.
                Process.setThreadPriority(factory.c)
                factory.d?.let(StrictMode::setThreadPolicy)
                runnable.run()
            }
            21 -> {
                val callable = this.first as Callable<*>
                val future = (this.second as z1_2).a_4 as u8.g_2
                try {
                    // The call's result is stored with j, and an Exception with k; an Error
                    // propagates.
                    future.j(callable.call())
                } catch (throwable: Exception) {
                    future.k(throwable)
                }
            }
            22 ->
                io.appmetrica.analytics.billing.impl.j_2.a(
                    this.first as io.appmetrica.analytics.billing.impl.j_2,
                    this.second as ProductInfo,
                )
            23 -> {
                val runnable = this.first as Runnable
                val onClickListener = this.second as z_2
                try {
                    runnable.run()
                } finally {
                    // Runs even when the runnable throws; the exception still propagates
                    // afterwards.
                    onClickListener.a()
                }
            }
            24 -> {
                val gestureProducerList = this.first as List<w5.a_2>
                val gestureEvent = this.second as x5.a_2
                // Each producer gets the same e value, in list order; an empty list does nothing.
                gestureProducerList.forEach { it.a(gestureEvent.e) }
            }
            25 ->
                io.appmetrica.analytics.idsync.impl.q_2.a(
                    this.first as io.appmetrica.analytics.idsync.impl.q_2,
                    this.second as G,
                )
            26 ->
                try {
                    (this.first as y9.l_2).b()
                } catch (throwable: Throwable) {
                    // Any Throwable from b() is reported here and swallowed.
                    g0_2.x(
                        "Session Replay migrateBufferToQueue failed: ",
                        throwable,
                        '.',
                        (this.second as y9.j_2).b.y,
                    )
                }
            27 -> {
                try {
                    (this.first as y9.d_2).invoke()
                } finally {
                    val state = this.second as z9.h_2
                    // The flag is cleared under state.f even when invoke throws, so it cannot stay
                    // true after a failure.
                    synchronized(state.f) { state.g = false }
                }
            }
            28 -> {
                val buffer = this.first as y9.l_2
                val event = this.second as PostHogEvent
                val snapshot = buffer.e
                // Events go to disk only when a snapshot exists and its replay's f().b is true;
                // otherwise the in-memory path below is taken.
                if (snapshot != null && (snapshot.a as y9.j_2).f().b) {
                    val disk = buffer.d
                    try {
                        // Each event gets its own file, named from ia.a_2.a() with a .event
                        // suffix, inside the directory held in disk.b.
                        val fileName = "${ia.a_2.a()}.event"
                        FileOutputStream(File(disk.b as File, fileName)).use { os ->
                            val serializer = (disk.a_4 as v9.l_2).b()
                            val writer =
                                BufferedWriter(
                                    OutputStreamWriter(os, yb.a_2.a),
                                    8192,
                                )
                            serializer.a.g(
                                event,
                                y9.b_2().b,
                                writer,
                            )
                            writer.flush()
                        }
                        // The name is recorded, under disk.d, only after the write and flush
                        // succeeded, so a failed write never appears in the list.
                        synchronized(disk.d) { (disk.c as ArrayList<String>).add(fileName) }
                    } catch (throwable: Throwable) {
                        (disk.a_4 as v9.l_2).y.u("Could not write replay buffer file: $throwable")
                    }
                    buffer.a.y.u("Buffered replay event '${event.event}'. Buffer depth: ${buffer.d.v()}")
                    // buffer.e is read again and null-checked, because it may no longer match the
                    // value read at the start of this branch.
                    val encounteredResources = buffer.e
                    if (encounteredResources != null) {
                        val replay = encounteredResources.a as y9.j_2
                        // w(buffer) is called only when u, read under replay.r, is false and k is
                        // true.
                        if (!synchronized(replay.r) { replay.u } && replay.k) {
                            replay.w(buffer)
                        }
                    }
                } else {
                    val encounteredResources = buffer.e
                    // The event is kept in memory when there is no snapshot or its replay has k
                    // set; otherwise it is dropped.
                    if (encounteredResources == null || (encounteredResources.a as y9.j_2).k) {
                        buffer.b.add(event)
                    }
                }
            }
            else -> {
                val controller = this.first as z9.f_2
                val target = this.second as x9.k_2
                // getAndSet reads and clears the flag atomically, so b(target) runs at most once
                // per setting of the flag. This branch also catches any kind not listed above.
                val runRecordingOnExit = controller.f.getAndSet(false)
                controller.a(target)
                // a(target) always runs first; b(target) follows only when the flag was set.
                if (runRecordingOnExit) {
                    controller.b(target)
                }
            }
        }
    }
}
