/*
 * Dispatches on kind: 0 draws a text cursor line over already drawn content, 1 removes matching
 * items from a ListState and records a shown reminder, 2 fills in a SessionRequest, 3 takes one
 * drag delta from a queue, 4 builds a ScrollPolicyReset, and any other kind navigates to a
 * back-stack entry. The five constructor fields hold different types for each kind and are cast
 * inside the matching branch. A caller must put values of the right types in the right slots for
 * its kind, or invoke throws a ClassCastException. Branches 3 and the default one report results
 * through the Ref objects they are given, as well as through the return value.
 */
package app.screen

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import editing.CursorState
import editing.SessionHolder
import editing.SessionRequest
import geometry.Rect
import gestures.DeltaMath
import gestures.DragDelta
import gestures.DragEventQueue
import gestures.ScrollLogic
import graphics.Brush
import graphics.PaintFactory
import input.InputOptions
import input.OffsetMapping
import app.compose.TextFieldValue
import navigation.BackStackEntry
import navigator.NavigateHandler
import node.LayoutDrawScope
import node.NodeLocals
import app.notify.ListItem
import app.notify.ListState
import app.notify.ShownReminder
import platform.KeyboardController
import platform.LocalValues
import tasks.TaskScope
import app.webview.ScrollPolicyReset
import app.webview.ScrollState
import app.webview.SheetDragListener
import app.webview.TabManager
import java.time.Instant
import kotlin.jvm.internal.Ref

class DispatchingLambda(
    @JvmField val drawParams: Any?,
    @JvmField val textMeasurer: Any?,
    @JvmField val primary: Any?,
    @JvmField val layoutProvider: Any?,
    @JvmField val painterProvider: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any {

    /**
     * Builds a kind 2 instance with holder in drawParams, options in textMeasurer, value in
     * primary, scope in layoutProvider and callback in painterProvider, which is the order the
     * kind 2 branch casts them back in.
     */
    constructor(
        value: TextFieldValue?,
        holder: SessionHolder?,
        options: InputOptions?,
        scope: TaskScope?,
        callback: Function1<*, *>?,
    ) : this(holder, options, value, scope, callback, 2)

    /**
     * The result is Unit for kinds 0, 2 and the default branch, the new or unchanged ListState for
     * 1, a Boolean for 3, and a new ScrollPolicyReset for 4.
     */
    override fun invoke(input: Any?): Any {
        return when (kind) {
            0 -> {
                // Draws the content, then the cursor as a vertical line
                val cursorState = drawParams as CursorState
                val offsetMapping = textMeasurer as OffsetMapping
                val value = primary as TextFieldValue
                val fieldState = layoutProvider as FieldState
                val brush = painterProvider as Brush?
                val scope = input as LayoutDrawScope
                // The content is drawn first so that the cursor line lands on top of it.
                scope.drawContent()
                val drawScope = scope.canvasDrawScope
                val alpha = cursorState.cursorAlpha.floatValue()
                // When the alpha is zero, only the content is drawn.
                if (alpha != 0.0f) {
                    val selection = value.selection
                    // Takes the upper 32 bits of the packed selection and maps that offset into
                    // transformed-text coordinates, because the layout holds the transformed text.
                    val start = offsetMapping.originalToTransformed((selection shr 32).toInt())
                    val resultHolder = fieldState.layoutResult()
                    // With no layout result, the rect is all zeros, so the line is pinned at x =
                    // halfWidth with zero height at the top.
                    val rect = if (resultHolder != null) {
                        resultHolder.result.getCursorRect(start)
                    } else {
                        Rect(0.0f, 0.0f, 0.0f, 0.0f)
                    }
                    // The width is floored to whole pixels with a minimum of 1, so 2.7 px becomes
                    // 2 and 0.4 px becomes 1.
                    var width = Math.floor(scope.toPx(CursorMetrics.width).toDouble()).toFloat()
                    if (width < 1.0f) {
                        width = 1.0f
                    }
                    val halfWidth = width / 2
                    var x = rect.left + halfWidth
                    // The upper 32 bits of size() hold the canvas width as float bits. Clamping to
                    // [halfWidth, width - halfWidth] keeps the whole stroke inside the canvas. For
                    // example, with a width of 2 on a 100 px canvas, a left of 99.5 gives x =
                    // 100.5, which is clamped to 99.
                    val maxX = Float.fromBits((drawScope.size() shr 32).toInt()) - halfWidth
                    if (x > maxX) {
                        x = maxX
                    }
                    val clampedX = if (x < halfWidth) halfWidth else x
                    // Odd widths are centered on a half pixel to keep the line sharp
                    val centerX = if (width.toInt() % 2 == 1) {
                        Math.floor(clampedX.toDouble()).toFloat() + 0.5f
                    } else {
                        Math.rint(clampedX.toDouble()).toFloat()
                    }
                    // Each end point packs its x float bits in the upper 32 bits and its y float
                    // bits in the lower 32 bits.
                    val lineStart = (centerX.toRawBits().toLong() shl 32) or (rect.top.toRawBits().toLong() and 0xffffffffL)
                    val lineEnd = (centerX.toRawBits().toLong() shl 32) or (rect.bottom.toRawBits().toLong() and 0xffffffffL)
                    val canvas = drawScope.drawParams.canvas
                    // The stroke paint is created once with style 1 and cached on the draw scope.
                    // Each property below is written only when it differs from the target value,
                    // so frames drawn later skip these updates.
                    var paint = drawScope.strokePaint
                    if (paint == null) {
                        paint = PaintFactory.newPaint()
                        paint.updateStyle(1)
                        drawScope.strokePaint = paint
                    }
                    val nativePaint = paint.internalPaint as Paint
                    if (brush != null) {
                        // A brush applies the alpha itself. Otherwise the native 0–255 alpha is
                        // scaled to 0–1 before being compared with the cursor alpha.
                        brush.applyTo(alpha, drawScope.size(), paint)
                    } else if (nativePaint.alpha / 255.0f != alpha) {
                        paint.updateAlpha(alpha)
                    }
                    if (paint.colorFilter != null) {
                        paint.updateColorFilter(null)
                    }
                    if (paint.blendMode != 3) {
                        paint.updateBlendMode(3)
                    }
                    if (nativePaint.strokeWidth != width) {
                        paint.updateStrokeWidth(width)
                    }
                    if (nativePaint.strokeMiter != 4.0f) {
                        nativePaint.strokeMiter = 4.0f
                    }
                    if (paint.strokeCap() != 0) {
                        paint.updateStrokeCap(0)
                    }
                    if (paint.strokeJoin() != 0) {
                        paint.updateStrokeJoin(0)
                    }
                    if (!nativePaint.isFilterBitmap) {
                        paint.updateFilterQuality(1)
                    }
                    canvas.drawLine(lineStart, lineEnd, paint)
                }
                Unit
            }
            1 -> {
                // Removes the items matching tag and key and records the shown reminder
                val ownerId = drawParams as String?
                val item = textMeasurer as ListItem?
                val instant = primary as Instant?
                val tag = layoutProvider as String?
                val key = painterProvider as String?
                var current = input as ListState
                val items = current.items
                // If the owner differs or no item has both the tag and the key, the same state
                // object is returned untouched.
                if (current.ownerId == ownerId && items.any { it.tag == tag && it.entry.key == key }) {
                    val list = ArrayList<ListItem>()
                    for (other in items) {
                        if (other.tag == tag && other.entry.key == key) {
                            continue
                        }
                        list.add(other)
                    }
                    // On this path item and instant must be non-null, or the !! throws.
                    current = current.copy(
                        items = list,
                        shown = current.shown + ShownReminder(item!!.entry.source, instant!!)
                    )
                }
                current
            }
            2 -> {
                val value = primary as TextFieldValue?
                val holder = drawParams as SessionHolder
                val options = textMeasurer as InputOptions?
                val taskScope = layoutProvider as TaskScope?
                val callback = painterProvider as Function1<*, *>?
                val request = input as SessionRequest
                // When node is null, the layout owner, the focus owner and the keyboard controller
                // are all set to null.
                val node = holder.node
                // Kind 2 mutates the request in place and does not build a new one.
                request.value = value
                request.options = options
                request.scope = taskScope
                request.callback = callback
                request.layoutOwner = node?.layoutOwner
                request.focusOwner = node?.focusOwner
                request.keyboardController = if (node != null) {
                    NodeLocals.currentValueOf(node, LocalValues.keyboardController) as KeyboardController?
                } else {
                    null
                }
                Unit
            }
            3 -> {
                val queue = drawParams as DragEventQueue
                @Suppress("UNCHECKED_CAST")
                val total = textMeasurer as Ref.ObjectRef<DragDelta>
                val floatValue = input as Float
                // When the queue is empty, the branch returns false and none of the Refs are
                // changed.
                val delta = DragEventQueue.poll(queue.events)
                if (delta != null) {
                    val consumed = primary as Ref.FloatRef
                    val scrollLogic = layoutProvider as ScrollLogic
                    val changed = painterProvider as Ref.BooleanRef
                    queue.accept(delta)
                    // total keeps the running sum of all deltas. consumed is derived from that
                    // whole sum, not from this delta alone. changed is set when consumed differs
                    // from the input value by an amount DeltaMath.isZero does not treat as zero.
                    val sum = total.element.plus(delta)
                    total.element = sum
                    consumed.element = scrollLogic.applyDirection(scrollLogic.project(sum.offset))
                    changed.element = !DeltaMath.isZero(consumed.element - floatValue)
                }
                delta != null
            }
            4 -> {
                ScrollPolicyReset(
                    drawParams as TabManager?,
                    textMeasurer as ScrollState?,
                    primary as String?,
                    layoutProvider as SheetDragListener?,
                    painterProvider as View.OnLayoutChangeListener?
                )
            }
            else -> {
                val found = drawParams as Ref.BooleanRef
                @Suppress("UNCHECKED_CAST")
                val list = textMeasurer as ArrayList<Any?>
                val handler = layoutProvider as NavigateHandler
                val bundle = painterProvider as Bundle?
                val entry = input as BackStackEntry
                // found is set before the lookup, so it is true even when the entry is not in the
                // list.
                found.element = true
                val indexOf = list.indexOf(entry)
                val entries: List<Any?>
                if (indexOf != -1) {
                    val index = primary as Ref.IntRef
                    val end = indexOf + 1
                    // entries is a view of the list from the saved index through the entry itself,
                    // and the index then moves past the entry. For example, with index 0 and the
                    // entry at position 2, entries covers 0..2 and the index becomes 3. The saved
                    // index must not be greater than end.
                    entries = list.subList(index.element, end)
                    index.element = end
                } else {
                    // When the entry is not in the list, navigation still happens, but with no
                    // entries and with the index left unchanged.
                    entries = emptyList()
                }
                handler.navigate(entry.destination, bundle, entry, entries)
                Unit
            }
        }
    }
}
