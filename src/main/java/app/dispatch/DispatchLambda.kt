/*
 * Bundles many small zero-argument callbacks into one class. Each instance holds up to three
 * captured values plus a case number, and invoke picks the branch for that number, casts the
 * captures to the types that branch expects and runs it. Most branches return Unit after side
 * effects such as writing Compose MutableState holders, calling an event callback, or starting an
 * activity or coroutine. Others compute a value for the caller, such as a Boolean visibility
 * check, a sheet height in pixels or a layout rectangle. Instances hold nothing besides their
 * captures, so each call depends only on those values and the mutable objects they reference.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.work.Logger
import androidx.datastore.preferences.protobuf.p1_2
import app.cards.state.CardsAction
import app.assistant.ui.ChatAction
import app.cashback.history.FilterChanged
import app.history.HistoryFilter
import app.model.CardItem
import app.cashback.model.CardOffer
import app.cashback.model.CardStatus
import app.cashback.model.CashbackCard
import app.model.OfferProgress
import app.offers.OfferChecks
import app.review.Rating
import app.share.TextCopied
import app.sheet.SheetTask
import app.sorting.SortOrder
import app.tasks.BackEvent
import app.tasks.FallbackEvent
import app.tasks.OpenEvent
import app.tasks.TasksAnalytics
import app.webview.DeferredAction
import app.webview.TabManager
import app.webview.WebViewHolder
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The three captures are untyped, and only the branch matching caseId gives them meaning. Pairing
 * a caseId with captures of other types makes the casts in invoke throw ClassCastException.
 */
class DispatchLambda(
    @JvmField val capture1: Any?,
    @JvmField val capture2: Any?,
    @JvmField val capture3: Any?,
    @JvmField val caseId: Int,
) : () -> Any? {

    /**
     * The result type depends on the branch: Boolean for 7 and 10, Float for 20, possibly null for
     * 2, and Unit for most action branches.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (this.caseId) {
            0 -> {
                // When an anchor is given, writer.a receives writer.c of the anchor minus
                // writer.t; with a null anchor that step is skipped.
                val anchor = this.capture1 as z0.a_2?
                val writer = this.capture2 as z0.g2_2
                val itemSource = this.capture3 as a1.k0_2
                if (anchor != null) {
                    writer.a(writer.c(anchor) - writer.t)
                }
                val trace = p1_2.l(writer, null, writer.t, null)
                val offset = (db.m_2.I0(trace) as k1.a_2?)?.a
                var stack = itemSource.f(offset)
                // The stack from itemSource is kept unchanged when no offset was found or when it
                // is empty.
                if (offset != null && !stack.isEmpty()) {
                    // Replace the head of the stack with a frame at the current offset
                    val rest = db.m_2.w0(stack as Iterable<*>, 1)
                    stack = db.m_2.L0(cd.l_2.G(k1.a_2(null, offset)) as Collection<*>, rest as Iterable<*>)
                }
                // The branch's value is the result of joining trace with the possibly rewritten
                // stack.
                db.m_2.L0(trace as Collection<*>, stack as Iterable<*>)
            }
            1 -> {
                val first = this.capture1 as MutableState<Any?>
                val second = this.capture2 as MutableState<Any?>
                val count = this.capture3 as () -> Any?
                val value = first.value as qb.g_2
                val value1 = second.value as Function1<*, *>
                // count may return any Number; toInt truncates, so 3.9 becomes 3.
                val intValue = (count() as Number).toInt()
                b0.s_2(value, value1, intValue)
            }
            2 -> {
                val node = this.capture1 as c0.f_2
                val rect = c0.f_2.N0(node, this.capture2 as k2.i1_2, this.capture3 as d4.a_2)
                // A null rectangle makes the branch return null without touching the scroller.
                if (rect != null) {
                    val scroller = node.o
                    // When scroller.w equals 0L, v.a_2.c is called with the message, and the
                    // adjustment below still runs.
                    if (h3.l_2.a(scroller.w, 0L)) {
                        v.a_2.c("Expected BringIntoViewRequester to not be used before parents are placed.")
                    }
                    // The xor flips the sign bits of both packed coordinates
                    rect.j(scroller.R0(rect, scroller.w) xor -0x7fffffff80000000L)
                } else {
                    null
                }
            }
            3 -> {
                val onEvent = this.capture1 as (Any?) -> Any?
                val item = this.capture2 as CardItem
                val text = this.capture3 as String
                // Sends one CardsAction pairing the item's id with the captured text.
                onEvent(CardsAction(item.id, text))
                Unit
            }
            4 -> {
                val card = this.capture1 as CashbackCard
                val cardState = this.capture2 as MutableState<Any?>
                val declinedState = this.capture3 as MutableState<Any?>
                cardState.value = card.data
                // The flag is true only for CardStatus.DECLINED; every other status stores false.
                declinedState.value = card.cardStatus() == CardStatus.DECLINED
                Unit
            }
            5 -> {
                val filter = this.capture1 as HistoryFilter
                val onEvent = this.capture2 as (Any?) -> Any?
                val selected = this.capture3 as MutableState<Any?>
                // The comparison is by identity, so selecting the already selected filter changes
                // nothing and sends no event.
                if ((selected.value as HistoryFilter?) !== filter) {
                    selected.value = filter
                    // Locale.ROOT keeps lowercasing independent of the device locale, so a
                    // constant named RECENT is always reported as recent.
                    val name = filter.name.lowercase(Locale.ROOT)
                    onEvent(FilterChanged(name))
                }
                Unit
            }
            6 -> {
                val node = this.capture1 as s.g_2
                val holder = this.capture2 as s.m2
                val scope = this.capture3 as s.c_2
                val requests = node.s_3
                // Works from the end of the vector: each trailing request whose rectangle is null
                // or passes node.P0 is removed and its b.l(Unit) is called. The first request
                // whose rectangle fails P0, or an empty vector, ends the loop.
                while (true) {
                    val vector = requests.a_4 as b1.e_2<*>
                    var size = vector.c
                    if (size == 0) {
                        break
                    }
                    if (size == 0) {
                        throw NoSuchElementException("MutableVector is empty.")
                    }
                    size--
                    val rect = (vector.a[size] as s.f_2).a.invoke() as r1.c_2?
                    if (rect != null && !node.P0(rect, node.w)) {
                        break
                    }
                    val current = requests.a_4 as b1.e_2<*>
                    (current.k(current.c - 1) as s.f_2).b.l(Unit)
                }
                // node.u is cleared only when node.O0 yields a rectangle that node.P0 accepts for
                // node.w; a null rectangle leaves it set.
                if (node.u) {
                    val rect = node.O0()
                    if (rect != null && node.P0(rect, node.w)) {
                        node.u = false
                    }
                }
                // holder.e is refreshed on every call, after the pending requests have been
                // processed.
                holder.e = s.g_2.N0(node, scope)
                Unit
            }
            7 -> {
                val tabManager = this.capture1 as TabManager
                val key = this.capture2 as String
                val webViewHolder = this.capture3 as WebViewHolder?
                if (tabManager.holders[key] === webViewHolder && tabManager.isEnabled) {
                    val shown = webViewHolder!!.isShown
                    val view = webViewHolder.view
                    // All four checks must pass; for example, an attached, visible view that is
                    // not yet ready still gives false.
                    shown && view.isAttachedToWindow && view.visibility == View.VISIBLE &&
                        (webViewHolder.isReady() as Boolean)
                } else {
                    false
                }
            }
            8 -> {
                val onEvent = this.capture1 as (Any?) -> Any?
                TasksAnalytics.sendClick(onEvent, this.capture2 as CardOffer, this.capture3 as String, "back")
                onEvent(BackEvent)
                Unit
            }
            9 -> {
                val onEvent = this.capture1 as (Any?) -> Any?
                val progress = this.capture2 as OfferProgress
                val offer = this.capture3 as CardOffer
                // When OfferChecks.canOpen rejects the progress, FallbackEvent is sent instead,
                // and it carries no offer.
                onEvent(if (OfferChecks.canOpen(progress)) OpenEvent(offer) else FallbackEvent)
                Unit
            }
            10 -> {
                val sheetState = this.capture1 as v0.b4_2
                val scope = this.capture2 as CoroutineScope
                val target = this.capture3 as v0.b4_2
                // The coroutine starts only when the check against v0.c4.Expanded returns true;
                // the branch returns true either way.
                if (sheetState.d.d.invoke(v0.c4.Expanded) as Boolean) {
                    scope.launch(block = v0.x1_2(target, null, 6) as suspend CoroutineScope.() -> Unit)
                }
                true
            }
            11 -> {
                val registered = this.capture1 as Ref.BooleanRef
                val manager = this.capture2 as ConnectivityManager
                val callback = this.capture3 as ConnectivityManager.NetworkCallback
                // Unregistering happens only when the flag says the callback was registered; this
                // branch does not change the flag.
                if (registered.element) {
                    Logger.get().debug(Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController unregister callback")
                    manager.unregisterNetworkCallback(callback)
                }
                Unit
            }
            12 -> {
                val clipboard = this.capture1 as ClipboardManager
                val text = this.capture2 as String
                val onEvent = this.capture3 as (Any?) -> Any?
                val annotated = AnnotatedString(text)
                // The clipboard is written before TextCopied is sent, so the event always follows
                // the copy.
                clipboard.setText(annotated)
                onEvent(TextCopied)
                Unit
            }
            13 -> {
                val context = this.capture1 as Context
                val title = this.capture2 as String
                val text = this.capture3 as String
                // Builds a plain-text ACTION_SEND intent carrying the text as EXTRA_TEXT and wraps
                // it in a chooser titled with the captured title.
                val sendIntent = Intent("android.intent.action.SEND")
                sendIntent.type = "text/plain"
                sendIntent.putExtra("android.intent.extra.TEXT", text)
                context.startActivity(Intent.createChooser(sendIntent, title))
                Unit
            }
            14 -> {
                val sheetState = this.capture1 as v0.u4_2
                val scope = this.capture2 as CoroutineScope
                val showSheet = this.capture3 as MutableState<Any?>
                // Nothing happens while sheetState.b() is false. Otherwise SheetTask is launched,
                // and showSheet is cleared at once without waiting for the coroutine.
                if (sheetState.b()) {
                    scope.launch(block = SheetTask(sheetState, null, 11) as suspend CoroutineScope.() -> Unit)
                    showSheet.value = false
                }
                Unit
            }
            15 -> {
                val order = this.capture1 as SortOrder
                val onSortChanged = this.capture2 as (Any?) -> Any?
                val selected = this.capture3 as MutableState<Any?>
                if ((selected.value as SortOrder?) !== order) {
                    selected.value = order
                    // The ordinal picks the key: ordinal 1 sends price, for example. Any ordinal
                    // above 2 throws instead of sending.
                    val key = when (order.ordinal) {
                        0 -> "best_pick"
                        1 -> "price"
                        2 -> "reviews"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    onSortChanged(key)
                }
                Unit
            }
            16 -> {
                val onSubmit = this.capture1 as (Any?, Any?) -> Any?
                val rating = this.capture2 as MutableState<Any?>
                val text = this.capture3 as MutableState<Any?>
                // Either value may be null; for example, submitting before a rating is chosen
                // passes null as the first argument.
                onSubmit(rating.value as Rating?, text.value as String?)
                Unit
            }
            17 -> {
                val onEvent = this.capture1 as (Any?) -> Any?
                val text = this.capture2 as String
                val pending = this.capture3 as MutableState<Any?>
                onEvent(ChatAction(text))
                // pending is cleared only after onEvent returns; if onEvent throws, pending keeps
                // its value.
                pending.value = null
                Unit
            }
            18 -> {
                val derived = this.capture1 as State<*>
                val state = this.capture2 as y.q_2
                val content = this.capture3 as y.c_2
                // The provider and range are read at call time, so each invocation uses the
                // current values.
                val provider = derived.value as y.h_2
                val range = state.e.f.value as vb.d_2
                val nearestRange = a0.i1_2(range, provider)
                y.i_2(state, provider, content, nearestRange)
            }
            19 -> {
                val integration = this.capture1 as y9.j_2
                val view = this.capture2 as View
                val viewState = this.capture3 as z9.h_2
                // viewState.h counts every call, whether or not visibility is evaluated again.
                viewState.h += 1L
                val cached = viewState.b
                var visible = false
                // A cached result in viewState.b is reused without another check. When
                // integration.B's value is false, false is cached, so later calls take the branch
                // above.
                if (cached != null) {
                    visible = cached
                } else if (!((integration.B as cb.i_2<*>).value as Boolean)) {
                    viewState.b = false
                } else {
                    val now = integration.b.M.c()
                    // Re-check at most once per second
                    if (viewState.c == 0L || now - viewState.c >= 1000000000L) {
                        viewState.c = now
                        val result = integration.A(DeferredAction(18, integration, view)) as Boolean?
                        if (result == null) {
                            // A null result resets the timestamp to 0 so the next call checks
                            // again immediately instead of waiting.
                            viewState.c = 0L
                        } else {
                            viewState.b = result
                            visible = result
                        }
                    }
                }
                if (!visible) {
                    val config = integration.b
                    // This check runs only for views not found visible, and only when config.B
                    // matches the given string, viewState.a is false, and the view has transient
                    // state or integration.p accepts it.
                    if (config.B == "posthog-flutter" && !viewState.a &&
                        (view.hasTransientState() || integration.p(view))
                    ) {
                        val animation = view.animation
                        if (animation != null && animation.hasStarted()) {
                            view.animation?.hasEnded()
                        }
                    }
                }
                synchronized(viewState.f) {}
                Unit
            }
            20 -> {
                val expanded = this.capture1 as MutableState<Any?>
                val height = this.capture2 as MutableState<Any?>
                val density = this.capture3 as MutableState<Any?>
                // When expanded with a height of 800, the result is 800 × 0.45 = 360. A height of
                // 0 or less gives positive infinity, and the collapsed state gives 56dp in pixels,
                // which is 112 at density 2.
                if (expanded.value as Boolean) {
                    if ((height.value as Number).toFloat() > 0.0f) {
                        (height.value as Number).toFloat() * 0.45f
                    } else {
                        Float.POSITIVE_INFINITY
                    }
                } else {
                    with(density.value as Density) { 56.dp.toPx() }
                }
            }
            else -> {
                val composer = this.capture1 as z0.r_2
                val changeList = this.capture2 as a1.a_2
                val reader = this.capture3 as z0.c2_2
                // Each piece of builder and composer state is saved before being replaced. The
                // nested finally blocks restore them innermost first: builder.e, then composer.G,
                // o and v, then builder.b.
                val builder = composer.M
                val previousList = builder.b
                try {
                    builder.b = changeList
                    val previousReader = composer.G
                    val previousGroups = composer.o
                    val previousMap = composer.v
                    composer.o = null
                    composer.v = null
                    try {
                        composer.G = reader
                        val previousFlag = builder.e
                        try {
                            builder.e = false
                            // Always fails here; the finally blocks restore the saved state
                            throw NullPointerException()
                        } finally {
                            builder.e = previousFlag
                        }
                    } finally {
                        composer.G = previousReader
                        composer.o = previousGroups
                        composer.v = previousMap
                    }
                } finally {
                    builder.b = previousList
                }
            }
        }
    }

    /**
     * Fixes caseId to 21, which sends invoke to its else branch with the composer, change list and
     * reader as captures.
     */
    constructor(b2: z0.r_2, c1: a1.a_2, d1: z0.c2_2, x0: z0.x0_2?) : this(b2, c1, d1, 21)
}
