/*
 * Installs one of ten pointer-input behaviours, chosen by `kind`, with `stack` as the object that
 * behaviour needs, such as a node, controller or callback. Each branch starts a gesture routine on
 * the given input scope. It passes COROUTINE_SUSPENDED through unchanged and turns any other
 * result into Unit.
 */
package app.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import app.coroutines.Builders
import coroutine.core.Continuation
import app.coroutines.CoroutineSingletons
import blocks.ScopedGestureBlock
import callbacks.TrackerCallback
import contextmenu.ContextMenuController
import coroutine.core.Unit
import detectors.DetectorBlock
import dragging.VelocityCallback
import focus.FocusableNode
import focushandlers.FocusTapCallback
import foundation.PressBlock
import foundation.PressNode
import foundation.TapCallback
import foundation.TapNode
import foundation.TapPressBlock
import functions.Action
import functions.Callback
import gestures.DragDetection
import gestures.DragNode
import gestures.DragNodeCallback
import gestures.EachGesture
import gestures.Gestures
import gesturestate.GestureState
import handlers.GestureBlock
import handwriting.HandwritingNode
import inputblocks.InputBlock
import kotlin.jvm.internal.Ref
import nodes.NodeTraversal
import pointer.InputScope
import pointer.PointerInputHandlerNode
import refs.BoundMethodReference
import taps.ActionCallback
import tracking.MotionTracker

class InitBlock(
    val kind: Int,
    val stack: Any?,
) : PointerInputEventHandler {
    /**
     * Each branch casts `stack` to the type its detector needs, so a `kind` paired with a wrong
     * object fails with ClassCastException when input arrives.
     */
    override fun invoke(scope: InputScope, completion: Continuation<Any?>): Any? {
        val kind = this.kind
        val done: Any = Unit
        val stack = this.stack
        when (kind) {
            0 -> {
                val result = Builders.coroutineScope(ScopedGestureBlock(scope, stack as DragTracker, null, 2), completion)
                return if (result === CoroutineSingletons.COROUTINE_SUSPENDED) result else done
            }
            1 -> {
                // Wraps `tryShowContextMenu` on the controller as a one-argument function object,
                // which GestureBlock then calls with what its gesture produces.
                val showMenu = BoundMethodReference(
                    1, stack as ContextMenuController, ContextMenuController::class.java, "tryShowContextMenu",
                    "tryShowContextMenu-k-4lQ0M(J)V", 0, 11
                )
                var result = EachGesture.awaitEachGesture(scope, GestureBlock(0, null, showMenu), completion)
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (result !== suspended) {
                    result = done
                }
                return if (result === suspended) result else done
            }
            2 -> {
                // Each gesture runs a new handwriting body of GestureTask; `awaitEachGesture`
                // repeats it for every gesture.
                val result = EachGesture.awaitEachGesture(scope, GestureTask(stack as HandwritingNode, null, 1), completion)
                return if (result === CoroutineSingletons.COROUTINE_SUSPENDED) result else done
            }
            3 -> {
                val result = EachGesture.awaitEachGesture(scope, PressBlock(stack as PressNode, null, 0), completion)
                return if (result === CoroutineSingletons.COROUTINE_SUSPENDED) result else done
            }
            4 -> {
                val tap = stack as TapNode
                val press = TapPressBlock(tap, null)
                val onTap = TapCallback(0, tap)
                val defaultPress = Gestures.DEFAULT_PRESS
                // The tap detector gets the press block and the tap callback, each built around
                // the same TapNode.
                var result = Builders.coroutineScope(DetectorBlock(scope, press, null, null, onTap, null, 6), completion)
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (result !== suspended) {
                    result = done
                }
                return if (result === suspended) result else done
            }
            5 -> {
                val block = GestureBlock(1, null, stack as Callback)
                // The handler node is taken from the cast input scope itself, rather than from
                // `stack`.
                val result = (scope as PointerInputHandlerNode).runPointerScope(block, completion)
                return if (result === CoroutineSingletons.COROUTINE_SUSPENDED) result else done
            }
            6 -> {
                val tracker = MotionTracker()
                val startRef = Ref.LongRef()
                val node = stack as DragNode
                // The node's origin in root coordinates is read once, before detection starts, and
                // is shared with the release callback through `startRef`.
                startRef.element = NodeTraversal.requireCoordinates(node).localToRoot(0L)
                // The single MotionTracker is shared by the start, drag and release callbacks, so
                // the positions recorded during the drag are the ones the release callback reads.
                val onStart = NodeCallback(6, node, tracker)
                val onDrag = TrackerCallback(tracker, scope, node, 21)
                val onEnd = DragNodeCallback(node, 0)
                val onCancel = DragNodeCallback(node, 1)
                val onRelease = VelocityCallback(node, startRef, tracker, 3)
                val result = Builders.coroutineScope(
                    DragDetection(scope, node, onStart, onDrag, onEnd, onCancel, onRelease, null),
                    completion
                )
                return if (result === CoroutineSingletons.COROUTINE_SUSPENDED) result else done
            }
            7 -> {
                val action = stack as Action
                // Every tap detected runs the action through ActionCallback.
                val result = Gestures.detectTaps(scope, ActionCallback(5, action), completion)
                return if (result === CoroutineSingletons.COROUTINE_SUSPENDED) result else done
            }
            8 -> {
                val focusable = stack as FocusableNode
                val result = Gestures.detectTaps(scope, FocusTapCallback(focusable, 1), completion)
                return if (result === CoroutineSingletons.COROUTINE_SUSPENDED) result else done
            }
            else -> {
                // Any `kind` above 8 lands here and treats `stack` as a GestureState.
                val result = EachGesture.awaitEachGesture(scope, InputBlock(stack as GestureState, null, 1), completion)
                return if (result === CoroutineSingletons.COROUTINE_SUSPENDED) result else done
            }
        }
    }
}
