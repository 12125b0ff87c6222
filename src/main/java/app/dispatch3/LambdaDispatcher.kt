/*
 * Packs many small one-argument callbacks into one Function1: each instance holds an integer kind
 * and one captured object, and invoke switches on that kind, casts the captured object and the
 * argument to the types the branch expects, then runs the branch body. The kind chosen at
 * construction must match what is captured and what callers pass, or the casts throw
 * ClassCastException at call time. Branches return Unit, a computed value, or a DisposeHandle
 * built around the captured object. The secondary constructor fixes kind 5 and keeps only the
 * graph.
 */
package app.dispatch3

import android.app.Dialog
import android.view.View
import android.webkit.WebView
import androidx.compose.material3.internal.ParentSemanticsNode
import app.browser2.ComposeBlock
import app.cashback.history.HistoryViewModel
import app.cashback2.CashbackViewModel
import app.chat.ChatWriter
import app.compose.TextLayoutResultCache
import app.core.Lazy
import app.lambdas.DisposeHandle
import app.serialization.JsonWriter
import app.webview.FileChooserLauncher
import app.webview.MathUtils
import app.webview.TabNavigator
import assistant.LinkIndex
import analytics.AnalyticsEvent
import app.assistant3.AssistantChatViewModel
import app.ui3.FocusEvent
import app.browser3.MarketplaceDetector as Market
import cashback.withdraw.WithdrawViewModel
import compose.ui.AnnotatedString
import app.dispatch.BorderModifierUtil
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Single multiplexed lambda class. [captured] carries the captured value;
 * the [kind] selects the body branch.
 */
class LambdaDispatcher(
    @JvmField val kind: Int,
    @JvmField val captured: Any?,
) : Function1<Any?, Any?> {

    // Used by branch 5; the second argument is not kept.
    constructor(graph: NavGraph, controller: NavBuilder) : this(5, graph)

    /**
     * Any kind outside 0 to 28 falls through to the Transform branch at the end, so an unlisted
     * kind still needs a Transform captured and an Int argument.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val holder = captured as FlagHolder
            p1 as FocusEvent
            // The FocusEvent cast only checks the argument type; the click fires only while the
            // holder's flag is enabled.
            if (holder.enabled) holder.onClick()
            Unit
        }
        1 -> {
            // Applies the delta to the integer value and keeps the fractional rest for the next call.
            val h = captured as OverscrollDelta
            val available = p1 as Float
            val t = h.valueState
            val old = t.intValue
            // Example: old 3, accumulator 0.2, available 1.5, max 10 gives w 4.7, unclamped,
            // newValue 1.7, rounded step 2, value 5 and accumulator -0.3, returning 1.5; with max
            // 4 it clamps to 4, steps 1, leaves accumulator 0 and returns 1.0.
            val w = available + old + h.accumulator
            val to = MathUtils.clamp(w, 0f, h.maxValueState.intValue.toFloat())
            val explicitDelta = w == to
            val newValue = to - old
            val c = Math.round(newValue)
            t.intValue = t.intValue + c
            h.accumulator = newValue - c
            // Returns the full input when nothing was clamped, otherwise only the part that fit
            // inside the range.
            if (explicitDelta) available else newValue
        }
        2 -> {
            val holder = captured as ListDescriptor
            val builder = p1 as ClassSerialDescriptorBuilder
            builder.annotations = holder.annotations
            Unit
        }
        3 -> {
            val holder = captured as TripleHolder
            val builder = p1 as ClassSerialDescriptorBuilder
            builder.element("first", holder.firstSerializer.descriptor)
            builder.element("second", holder.secondSerializer.descriptor)
            builder.element("third", holder.thirdSerializer.descriptor)
            Unit
        }
        4 -> {
            val list = captured as List<JsonObject>
            val array = p1 as JsonArrayBuilder
            // At most the first ten products are written; later ones are dropped.
            for (product in list.take(10)) {
                val mp = BorderModifierUtil.getString("marketplace", product)
                val candidate = BorderModifierUtil.getString("url", product)
                // The product URL is kept only if it belongs to the product's marketplace;
                // otherwise an empty string is written.
                val resolvedUrl = candidate.takeIf {
                    Market.isMarketUrl(it, mp)
                } ?: ""
                array.add(buildJsonObject {
                    put("product_id", BorderModifierUtil.getString("product_id", product))
                    put("name", BorderModifierUtil.getString("name", product))
                    put("brand", BorderModifierUtil.getString("brand", product))
                    put("price", BorderModifierUtil.getDouble("price", product))
                    put("original_price", BorderModifierUtil.getDouble("original_price", product))
                    put("rating", BorderModifierUtil.getDouble("rating", product))
                    put("review_count", BorderModifierUtil.getInt("review_count", product))
                    put("image_url", BorderModifierUtil.getString("image_url", product))
                    put("url", resolvedUrl)
                    // One specific marketplace value maps to "wb", and every other value,
                    // including an empty one, maps to "ym".
                    put("marketplace", if (mp == "wildberries") "wb" else "ym")
                })
            }
            Unit
        }
        5 -> {
            val graph = captured as NavGraph
            val entry = p1 as DrawScope
            val controller = entry.entryState
            val from = entry.destination
            // With no destination there is nothing to resolve, so the result is null.
            if (from == null) {
                null
            } else {
                controller.arguments
                // Null from navigate yields null; the same destination keeps the current entry;
                // any other destination gets a new back-stack entry with default arguments merged
                // into the current arguments.
                when (val to = graph.navigate(from)) {
                    null -> null
                    from -> entry
                    else -> graph.state.createBackStackEntry(to, to.withDefaultArguments(controller.arguments))
                }
            }
        }
        6 -> {
            val index = captured as LinkIndex
            val matchResult = p1 as MatchResult
            // Uses the second capture group, so the regex must define at least two groups or
            // groupValues throws IndexOutOfBoundsException.
            index.find(matchResult.groupValues[2])
        }
        7 -> {
            val vm = captured as HistoryViewModel
            vm.analytics.track(p1 as AnalyticsEvent)
            Unit
        }
        8 -> {
            val callback = captured as Callback0
            callback.invoke()
            Unit
        }
        9 -> {
            val block = captured as ComposeBlock
            val change = p1 as Scope
            // The upper 32 bits of the packed position change are read as a Float and passed to
            // the block; the change is consumed only after the block returns.
            block.invoke(change, Float.fromBits((ScopeUtils.positionChange(change, false) shr 32).toInt()))
            change.consume()
            Unit
        }
        10 -> {
            val node = captured as ScrollableNode
            val components = p1 as PointerEvent

            val r = node.contentNode
            r.coordinates = components
            // Scrolling is requested only when a child was pending and its focused bounds exist
            // and lie outside the viewport; the pending flag is cleared in every case.
            if (r.childPending) {
                val z = r.focusedBounds()
                if (z != null && !r.isInView(z, r.viewportSize)) {
                    r.scrollRequested = true; r.requestScroll()
                }
            }
            r.childPending = false
            Unit
        }
        11 -> {
            val holder = captured as FlingDecay
            val initialVelocity = p1 as FocusEvent
            // The packed velocity is passed through the decay and the result is re-wrapped in a
            // FocusEvent.
            val afterDecay = holder.decay(holder.scope, initialVelocity.packedValue, holder.source)
            FocusEvent(afterDecay)
        }
        12 -> {
            val children = p1 as JsonElement
            val varianceNode = captured as JsonWriter
            // The element is written under the most recent tag; with no tags, last() throws
            // NoSuchElementException.
            val last = varianceNode.tags.last() as String
            varianceNode.writeNode(last, children)
            Unit
        }
        13 -> {
            val launcherCallbacks = captured as FileChooserLauncher
            launcherCallbacks.invoke()
            Unit
        }
        14 -> {
            val controller = captured as TabNavigator
            controller.tabs.updateUrl(controller.tabId, p1 as String)
            Unit
        }
        15 -> {
            val matcher = captured as View.OnLayoutChangeListener
            (p1 as WebView).removeOnLayoutChangeListener(matcher)
            Unit
        }
        16 -> {
            val host = captured as CashbackViewModel
            host.analytics.track(p1 as AnalyticsEvent)
            Unit
        }
        17 -> {
            val vm = captured as WithdrawViewModel
            vm.analytics.track(p1 as AnalyticsEvent)
            Unit
        }
        18 -> {
            val occupied = captured as Lazy
            val scope = p1 as DrawState
            // Example: width 200 and height 100 give a scale of 2; a zero height falls back to 1
            // so no division by zero occurs.
            val currentMin = (occupied.value as Number).toFloat()
            val actualMin = TextLayoutResultCache.width(scope, currentMin)
            val actualMax = TextLayoutResultCache.height(scope, currentMin)
            val aspectRatio = if (actualMax != 0f) actualMin / actualMax else 1f
            scope.setScale(aspectRatio)
            scope.setMode(TextLayoutResultCache.defaultMode)
            Unit
        }
        19 -> {
            val dialog = captured as Dialog
            dialog.show()
            // The dialog is shown immediately and the returned handle keeps it under kind 13.
            DisposeHandle(13, dialog)
        }
        20 -> {
            val holder = captured as TextStyleHolder
            val entry = p1 as AnnotationSpan
            val annotation = entry.item
            when {
                // Only annotations without their own styles receive the holder's style; styled
                // annotations and other items are returned unchanged.
                annotation is LinkAnnotation && annotation.styles == null ->
                    entry.copy(LinkAnnotation(annotation.value, holder, annotation.listener))
                annotation is UrlAnnotation && annotation.styles == null ->
                    entry.copy(UrlAnnotation(annotation.value, holder, annotation.listener))
                else -> entry
            }
        }
        21 -> {
            val invalidator = captured as AssistantChatViewModel
            val holder = invalidator.session
            // The service is marked visible first so that a retry started below already sees it as
            // visible.
            holder.service.screenVisible = true
            val serviceHolder = holder.service
            // A retry happens only for an interrupted request that still has a last request and no
            // running job, so a job already in flight is not duplicated.
            if (serviceHolder.interrupted && serviceHolder.lastRequest != null && serviceHolder.job == null) {
                serviceHolder.retryInterrupted()
            }
            DisposeHandle(14, invalidator)
        }
        22 -> {
            val byte = captured as ChatSink
            // Only AssistantEffect is handled; any other argument throws
            // NoWhenBranchMatchedException.
            when (p1) {
                is AssistantEffect -> {
                    val bool = AnnotatedString(null)
                    (byte as ChatWriter).write(bool)
                    Unit
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
        23 -> {
            val bcs = captured as Route
            DisposeHandle(15, bcs)
        }
        24 -> {
            val holders = captured as SemanticsScope
            val node = p1 as ParentSemanticsNode
            node.enabled = true
            node.properties.invoke(holders)
            NodeAccessor.invalidate(node)
            // The node is enabled and its properties applied before invalidation; the branch
            // always returns false.
            false
        }
        25 -> {
            val result = captured as ProgressProvider
            val glyphCache = p1 as SemanticsScope
            // The provider is invoked twice, once for the check and once for the arc, so nothing
            // is drawn for zero or negative progress.
            if (result.invoke() > 0f) {
                DrawUtils.drawRing(glyphCache, ArcSpec(result.invoke(), FloatBox(1f)))
            }
            Unit
        }
        26 -> {
            val holder = captured as DatabaseHolder
            holder.db = p1 as Database
            Unit
        }
        27 -> {
            val delegate = captured as Scroller
            val value = p1 as Int
            delegate.scrollItem(value, delegate.anchor)
        }
        28 -> {
            // Drag delta arrives negated; the consumed part is returned negated as well.
            val state = captured as DragState
            // The incoming delta is negated here and the consumed amount is negated again on
            // return, so callers see their own sign.
            val delta = -(p1 as Float)

            // When the direction cannot scroll, -0f is returned and pending state is left
            // untouched.
            if ((delta < 0 && !state.canScrollBack()) ||
                (delta > 0 && !state.canScrollForward())) {
                -0f
            } else {
                // Entry requires at most half a pixel pending from an earlier call; more throws
                // IllegalStateException.
                check(Math.abs(state.pendingScroll) <= 0.5f) {
                    "entered drag with non-zero pending scroll"
                }

                state.isDragging = true
                // Sub-half-pixel deltas only accumulate: with 0 pending and a delta of 0.3,
                // nothing is applied, 0.3 stays pending and the full 0.3 counts as consumed.
                state.pendingScroll += delta

                // Once more than half a pixel is pending, the rounded amount is used to look up
                // the item at the new position.
                if (Math.abs(state.pendingScroll) > 0.5f) {
                    val consumedDelta = state.pendingScroll
                    val roundedScroll = Math.round(consumedDelta)

                    val newAnchor = (state.layoutInfoState.value as Anchor)
                        .findItem(roundedScroll, !state.lookahead)

                    // When a pinned anchor exists, it has to move as well.
                    var movedAnchor: Anchor? = newAnchor
                    val currentAnchor = state.pinnedAnchor
                    if (newAnchor != null && currentAnchor != null) {
                        // If the pinned anchor cannot move by the same rounded amount, the new
                        // anchor is discarded and the fallback path below is used instead.
                        val newPinnedAnchor = currentAnchor.findItem(roundedScroll, true)
                        if (newPinnedAnchor != null) {
                            state.pinnedAnchor = newPinnedAnchor
                        } else {
                            movedAnchor = null
                        }
                    }
                    if (movedAnchor != null) {
                        state.applyAnchor(movedAnchor, state.lookahead, true)
                        state.resultState.value = Unit
                        // The delta applied is the difference between the pending amount before
                        // and after applyAnchor.
                        state.applyDelta(consumedDelta - state.pendingScroll, movedAnchor)
                    } else {
                        // Without a usable anchor, any pending remeasurement is cancelled and the
                        // delta is applied against the current offset.
                        state.remeasurement?.cancel()
                        state.applyDelta(consumedDelta - state.pendingScroll, state.currentOffset())
                    }
                }

                var consumed = delta
                // Any remainder still above half a pixel after applying is counted as not consumed
                // and cleared, so the next call passes the entry check.
                if (Math.abs(state.pendingScroll) > 0.5f) {
                    consumed -= state.pendingScroll
                    state.pendingScroll = 0f
                }
                -consumed
            }
        }
        else -> (captured as Transform).apply(p1 as Int)
    }
}
