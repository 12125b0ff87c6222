/*
 * Runs one of several suspend routines, chosen by caseIndex, with input as the call argument and
 * arg0 and arg1 as the values captured for that routine. The routines handle address-bar input
 * with a NAVIGATED analytics event, post debug reports to /v1/debug and wait for the HTTP
 * callback, register push tokens, replan reminders from a broadcast, prepare image requests, poll
 * a clock until a deadline, and forward flow values to collectors. Some branches return Unit and
 * others return the result of the call they forward to. Branch 14 builds a SuspendTask with index
 * 10 and runs it, so the two branches must stay in step. Branch 6 runs a captured SuspendTask once
 * for each queued item.
 */
package app.assistant

import app.lambdas.j1_2
import app.dispatch.l0_2
import app.compose.f0_2
import analytics.AnalyticsEvent
import analytics.AnalyticsEventName
import analytics.AnalyticsParam
import android.content.BroadcastReceiver
import android.util.Log
import android.view.View
import app.ui.h0_2
import app.dispatch2.g0_2
import app.dispatch2.r0
import browser.BrowserUiState
import browser.BrowserViewModel
import com.vffin.browsershell.R
import diagnostics.DebugReporter
import app.review.s0
import app.review.z0_2
import java.io.Closeable
import java.net.URI
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.suspendCancellableCoroutine
import app.chat.q0_2
import app.chat.u1_2
import app.chat.x2_2
import notifications.PushTokenRepository
import app.notifications.ReminderScheduler
import omnibox.InputEntry
import omnibox.InputError
import omnibox.InputResult
import omnibox.InputSuccess
import omnibox.InputType
import omnibox.ShortLinks
import app.state2.n1_2
import json.b0_2
import reports.ClientToolReport
import reports.CollectorReport
import reports.DebugReport
import ru.misaria.android.shared.notifications.data.BrowserFirebaseMessagingService
import ru.misaria.android.shared.notifications.data.ReminderSystemReceiver
import app.coroutines.j2_2
import app.coroutines.k2_2
import uc.d0_2
import z0.e1_2
import z0.v1_2

// Runs one of several suspend blocks, picked by caseIndex; arg0 and arg1 hold the values each block captured.
class SuspendTask(
    val caseIndex: Int,
    val arg0: Any?,
    val arg1: Any?,
) : suspend (Any?) -> Any? {

    /**
     * Every branch casts without checks, so pairing a caseIndex with the wrong arg0, arg1 or input
     * type fails at that branch's first cast with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(input: Any?): Any? {
        // Any index not listed, negatives included, runs the final else branch, which expects a
        // v1_2 and a View.
        when (caseIndex) {
            0 -> {
                val component: a0_2 = arg0 as a0_2
                val box: kotlin.jvm.internal.x_2 = arg1 as kotlin.jvm.internal.x_2
                component.h.a().a.b(v_2(box, component))
            }

            1 -> {
                // The block's result is dropped and the branch yields Unit, unlike branch 4, which
                // returns what its block returns.
                val body = arg1 as suspend (Any?) -> Any?
                body.invoke(input)
                return Unit
            }

            2 -> {
                val component: e2.y_2 = arg0 as e2.y_2
                val box: h0_2 = arg1 as h0_2
                k2_2.d(component, b0.f_2(box, null, 0))
                return Unit
            }

            3 -> {
                val display: b4.k_2 = input as b4.k_2
                val stack: List<*> = arg1 as List<*>
                q8.b_2.e(stack, display)
                return Unit
            }

            4 -> {
                // Passes the event's b field to the captured block, not the input, and returns the
                // block's result unchanged.
                val body = arg0 as suspend (Any?) -> Any?
                val event: b4.d_2 = arg1 as b4.d_2
                return body.invoke(event.b)
            }

            5 -> {
                val display: r0 = input as r0
                val event: g0_2 = arg1 as g0_2
                g0_2.c(event, display)
                return Unit
            }

            6 -> {
                val box: l9.v_2 = arg1 as l9.v_2
                // The shared counter must be positive on entry; otherwise check throws
                // IllegalStateException before any item is taken.
                check(((box.d as n9.c_2).b as AtomicInteger).get() > 0)
                // Receive and handle items until the shared counter drops to zero.
                while (true) {
                    // bc.c0_2.k is called with the scope's coroutine context at the top of every
                    // pass, before the next item is read.
                    bc.c0_2.k((box.a_4 as bc.z_2).coroutineContext)
                    val body: SuspendTask = box.b as SuspendTask
                    val queue: dc.e_2 = box.c as dc.e_2
                    // Each pass handles one item. With a counter of 3 and nothing else
                    // decrementing it, three items run and the third decrement to zero ends the
                    // branch.
                    val item: Any? = queue.f()
                    body.invoke(item)
                    if (((box.d as n9.c_2).b as AtomicInteger).decrementAndGet() == 0) {
                        return Unit
                    }
                }
            }

            7 -> {
                val component: c0.f_2 = arg0 as c0.f_2
                val event: l0_2 = arg1 as l0_2
                q8.b_2.g(component, event)
                return Unit
            }

            8 -> {
                val component: x4.u_2 = arg0 as x4.u_2
                val body: qb.c_2 = arg1 as qb.c_2
                return component.q(false, c5.g_2(component, null, body, 1))
            }

            9 -> {
                val clock: e1_2 = arg1 as e1_2
                // Each pass calls bc.c0_2.j with 1000 and then stores the current wall time
                // through i, so the next check sees a fresh value. If the deadline in field c has
                // already passed, the branch returns at once.
                while (clock.h() < (arg0 as cf.k_2).c) {
                    bc.c0_2.j(1000L)
                    clock.i(System.currentTimeMillis())
                }
                return Unit
            }

            10 -> {
                val component: d6.h_2 = arg0 as d6.h_2
                val event: n6.i_2 = arg1 as n6.i_2
                // Passes 1 as the third argument; branch 14 reaches this branch through a nested
                // SuspendTask.
                return d6.h_2.a(component, event, 1)
            }

            11 -> {
                val viewModel: BrowserViewModel = arg0 as BrowserViewModel
                // Only the entry's text value goes on. It is given to cf.a_2 with 11, and the
                // result is launched with the store through x4.v_2.d0 on store.a.
                val entryValue: String = (arg1 as InputEntry).value
                val store: qe.v_2 = viewModel.storeProvider.a as qe.v_2
                x4.v_2.d0(store.a, f0.e1_2(cf.a_2(entryValue, 11), store, null, 3))
                return Unit
            }

            12 -> {
                val text: String = arg1 as String
                val component: BrowserViewModel = arg0 as BrowserViewModel
                // The raw text is resolved as TEXT input. Only InputError and InputSuccess are
                // acted on; any other result yields Unit with no state change and no event.
                val result: InputResult = component.inputResolver.y(text, InputType.TEXT) as InputResult
                if (result is InputError) {
                    val uiState = component.uiState
                    // Compare-and-set until the error message is stored.
                    while (true) {
                        val value = uiState.value
                        // If another writer changed the state between the read and the compare, i
                        // fails and the loop reads again, so a concurrent update is never
                        // overwritten with a stale copy.
                        if (uiState.i(value, (value as BrowserUiState).copy(errorMessage = result.message))) {
                            break
                        }
                    }
                }
                if (result is InputSuccess) {
                    // The event reports the length of the query derived through yb.m_2.k0, not the
                    // length of the raw text.
                    val query: String = yb.m_2.k0(text).toString()
                    // Short links win first. A query is tagged search only when its c2.c_2.g form
                    // passes the yb.t_2.B check against the search prefix and c2.c_2.R is false.
                    // Anything else is tagged url.
                    val queryType: String = if (ShortLinks.parse(query) != null) {
                        "short_link"
                    } else if (yb.t_2.B(c2.c_2.g(query), "https://yandex.ru/search/?text=", false) && !c2.c_2.R(query)) {
                        "search"
                    } else {
                        "url"
                    }
                    var host: String? = null
                    if (queryType == "url") {
                        // A parse failure or a URI with no host leaves host null, and the HOST
                        // param is then left out. Locale.ROOT keeps the lowercasing independent of
                        // the device language.
                        host = try {
                            URI(c2.c_2.g(query)).host?.lowercase(Locale.ROOT)
                        } catch (e: Throwable) {
                            null
                        }
                    }
                    val params = eb.g_2()
                    params.put(AnalyticsParam.QUERY_TYPE, queryType)
                    params.put(AnalyticsParam.QUERY_LENGTH, query.length)
                    params.put(AnalyticsParam.ENTRY_POINT, "address_bar")
                    if (host != null) {
                        params.put(AnalyticsParam.HOST, host)
                    }
                    // One NAVIGATED event is sent for each successful input, always with the
                    // address_bar entry point.
                    component.analytics.t(AnalyticsEvent(AnalyticsEventName.NAVIGATED, params.b()))
                }
                return Unit
            }

            13 -> {
                val api = (arg0 as DebugReporter).api
                val httpClient = api.httpClient
                val report: DebugReport = arg1 as DebugReport
                // The when is an expression with only two is-branches, so DebugReport must have
                // only these two subtypes for it to compile.
                val body = when (report) {
                    is CollectorReport -> {
                        val builder = b0_2()
                        cd.d_2.M(builder, "source", "android_collector")
                        // collector_version is written through L, while every other field goes
                        // through M.
                        cd.d_2.L(builder, "collector_version", report.collectorVersion)
                        cd.d_2.M(builder, "step", report.step)
                        cd.d_2.M(builder, "message", report.message)
                        cd.d_2.M(builder, "stack", report.stack)
                        cd.d_2.M(builder, "url", report.url)
                        cd.d_2.M(builder, "timestamp", report.timestamp)
                        cd.d_2.M(builder, "product_id", report.productId)
                        builder.a()
                    }

                    is ClientToolReport -> {
                        val builder = b0_2()
                        cd.d_2.M(builder, "source", "android_client_tool")
                        cd.d_2.M(builder, "step", report.step)
                        cd.d_2.M(builder, "message", report.message)
                        cd.d_2.M(builder, "product_id", report.productId)
                        cd.d_2.M(builder, "url", "https://" + report.address)
                        cd.d_2.M(builder, "run_id", report.runId)
                        cd.d_2.M(builder, "chat_id", report.chatId)
                        builder.a()
                    }
                }
                val request = api.buildRequest("/v1/debug", "POST", body)
                // Suspends until the call's callback resumes the continuation. The cancellation
                // handler is registered before f enqueues the call, so cancelling the coroutine
                // reaches the call through dc.r_2.
                val response = suspendCancellableCoroutine<Any?> { continuation ->
                    val call = httpClient.b(request)
                    continuation.invokeOnCancellation(dc.r_2(6, call))
                    call.f(lc.b_2(continuation))
                }
                (response as Closeable).use { it as d0_2 }
                return Unit
            }

            14 -> {
                val painter: e6.l_2 = arg1 as e6.l_2
                val request: n6.i_2 = input as n6.i_2
                val loader: d6.h_2 = painter.s.value as d6.h_2
                // Starts a builder from the incoming request, then sets d to an n9.c_2 built
                // around the painter and clears n, o and p.
                val builder = n6.i_2.a(request)
                builder.d = n9.c_2(10, painter)
                builder.n = null
                builder.o = null
                builder.p = null
                val defined = request.y
                // Fields of request.y are overridden only when unset: a and b when null, and c
                // whenever it is not EXACT.
                if (defined.a == null) {
                    builder.l = q5.h_2(painter)
                    builder.n = null
                    builder.o = null
                    builder.p = null
                }
                if (defined.b == null) {
                    val contentScale = painter.n
                    // Content scale j_2.b or j_2.c maps to FIT; any other value maps to FILL.
                    builder.m = if (contentScale != i2.j_2.b && contentScale != i2.j_2.c) {
                        o6.f_2.FILL
                    } else {
                        o6.f_2.FIT
                    }
                }
                if (defined.c != o6.d_2.EXACT) {
                    builder.e = o6.d_2.INEXACT
                }
                val newRequest: n6.i_2 = builder.a()
                // Runs branch 10 with the loader and the new request through bc.c0_2.F on
                // hc.n_2.a.f. An o_2 result gets its a field converted by painter.j; an e_2 result
                // may carry a null a, which is converted only when present.
                val result: n6.j_2 = bc.c0_2.F(hc.n_2.a.f, SuspendTask(10, loader, newRequest)) as n6.j_2
                return when (result) {
                    is n6.o_2 -> e6.h_2(painter.j(result.a), result)
                    is n6.e_2 -> e6.f_2(result.a?.let { painter.j(it) }, result)
                }
            }

            15 -> {
                val collector: ec.j_2 = input as ec.j_2
                val counter = kotlin.jvm.internal.t_2(0)
                val flow: ec.r0 = arg1 as fc.y_2
                flow.b(z0_2(counter, collector))
            }

            16 -> {
                val clock: e1_2 = arg1 as e1_2
                // Same polling as branch 9, but against field e of an ef.n_2.
                while (clock.h() < (arg0 as ef.n_2).e) {
                    bc.c0_2.j(1000L)
                    clock.i(System.currentTimeMillis())
                }
                return Unit
            }

            17 -> {
                val handle: ef.p_2 = arg0 as ef.p_2
                val id: String = (arg1 as ef.n_2).h
                // Passes the id together with the fixed action string apply.
                ef.p_2.e(handle, id, "apply")
                return Unit
            }

            18 -> {
                val clock: e1_2 = arg1 as e1_2
                val deadline: Long? = arg0 as Long?
                while (deadline != null && clock.h() < deadline) {
                    bc.c0_2.j(1000L)
                    clock.i(System.currentTimeMillis())
                }
                return Unit
            }

            19 -> {
                val component: e2.y_2 = arg0 as e2.y_2
                val box: n1_2 = arg1 as n1_2
                j2_2.e(component, f0.a0_2(box, 1))
                return Unit
            }

            20 -> {
                val component: dc.t_2 = input as dc.t_2
                val body: fc.e_2 = arg1 as fc.e_2
                body.d(component)
                return Unit
            }

            21 -> {
                val component: ec.j_2 = input as ec.j_2
                val body: fc.f_2 = arg1 as fc.f_2
                body.h(component)
                return Unit
            }

            22 -> {
                val body: ec.j_2 = arg1 as ec.j_2
                body.c(input)
                return Unit
            }

            23 -> {
                try {
                    val component: BrowserFirebaseMessagingService = arg0 as BrowserFirebaseMessagingService
                    val body: PushTokenRepository = component.pushTokens
                    val token: String = arg1 as String
                    body.register(token)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("PushToken", "Registration deferred: ${e.javaClass.simpleName}")
                }
                return Unit
            }

            24 -> {
                val component = (arg0 as PushTokenRepository).tokenApi
                val token: String = arg1 as String
                // Returns whatever the token API's register returns; nothing is caught in this
                // branch.
                return component.register(token)
            }

            25 -> {
                val box: BroadcastReceiver.PendingResult = arg1 as BroadcastReceiver.PendingResult
                try {
                    val component: ReminderSystemReceiver = arg0 as ReminderSystemReceiver
                    val body: ReminderScheduler = component.scheduler
                    body.replan()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("Reminders", "System replan deferred: ${e.javaClass.simpleName}")
                } finally {
                    // finish runs after success, failure and cancellation alike, so the
                    // broadcast's pending result is always released.
                    box.finish()
                }
                return Unit
            }

            26 -> {
                val component: ReminderScheduler = arg0 as ReminderScheduler
                val body: kotlin.jvm.internal.x_2 = arg1 as kotlin.jvm.internal.x_2
                // Returns the result of the store update, passing the captured box to j1_2 with 1.
                return component.store.update(j1_2(body, 1))
            }

            27 -> {
                val body = arg0 as suspend () -> Any?
                val result = body.invoke()
                if (result is InputSuccess) {
                    val navigator: ld.p_2 = (arg1 as gg.u_2).f.b as ld.p_2
                    navigator.a.j(ld.m_2(cg.a_2, cg.b_2))
                }
                return Unit
            }

            28 -> {
                val body: u1_2 = input as u1_2
                val component: q0_2 = arg1 as q0_2
                // Never resumes normally: it suspends until cancelled, and the cancellation
                // handler then runs b4.u0_2 with 7, the u1_2 input and the q0_2.
                suspendCancellableCoroutine<Nothing> { continuation ->
                    val registry = component.b
                    val state = registry.a
                    // state.c() runs and registry.b is set to an f0_2 of the registry and state,
                    // both before the cancellation handler is registered.
                    state.c()
                    registry.b.set(f0_2(registry, state))
                    continuation.invokeOnCancellation(b4.u0_2(7, body, component))
                }
            }

            else -> {
                val box: v1_2 = arg0 as v1_2
                val component: View = arg1 as View
                try {
                    // The finally block below runs even when s0.l throws or the coroutine is
                    // cancelled.
                    s0.l(box.t, b4.o_2(2, 7, null))
                } finally {
                    // Clear the view's composition context only if it still points at this recomposer.
                    if (x2_2.b(component) === box) {
                        component.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                    }
                }
                return Unit
            }
        }
    }
}
