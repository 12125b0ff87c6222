/*
 * Runs one of four pointer-gesture coroutine bodies, chosen by `kind`: drag-offset tracking,
 * stylus handwriting start, selection dispatch and tooltip hover. `invoke` builds a fresh task
 * through `create`, which copies the configuration fields into a new instance, and then drives it
 * with `invokeSuspend`. `invokeSuspend` routes to the body for `kind`. Each body is a resumable
 * state machine: `label` records where to continue, and `receiver`, `data` and `second` hold the
 * locals that must survive a suspension. The `awaitEvent` callers store those locals before
 * suspending and reload them in the matching `label` branch when resumed.
 */
package app.ui

import app.coroutines.Builders
import coroutine.core.Continuation
import app.coroutines.CoroutineScope
import app.coroutines.CoroutineSingletons
import app.assistant.SuspendTask
import collections.ArrayStack
import coroutine.core.Unit
import focus.FocusEnterHandler
import focus.FocusRequests
import focus.FocusTarget
import functions.Function2
import geometry.PackedPoint
import gestures.Gestures
import handwriting.HandwritingNode
import hover.TooltipShowBlock
import modifier.UiNode
import nodes.DelegatingUiNode
import nodes.NodeTraversal
import pointer.Change
import pointer.Event
import pointer.EventPass
import pointer.PointerHandlerScope
import pointer.Pointers
import results.ResultChecks
import selection.ClickCounter
import selection.SelectionGestures
import text.MouseSelectionHandler
import textinput.TouchSelectionHandler
import tooltip.TooltipHandle
import util.Checks

class GestureTask : SuspendTask, Function2 {
    /**
     * Resume point of the running body; 0 means not started, and any value a body does not handle
     * throws IllegalStateException.
     */
    var label: Int = 0
    /**
     * Holds the PointerHandlerScope passed to `invoke`, so the body can read it again after each
     * resume; the selection body clears it before its final delegated call.
     */
    var receiver: Any? = null
    /**
     * Chooses the body: 0 drag offset, 1 handwriting, 2 selection, and any other value tooltip
     * hover.
     */
    val kind: Int
    /**
     * Shared slot whose meaning depends on `kind`: the launch scope for hover, the mouse handler
     * for selection, or a saved `up` change or EventPass while a body is suspended.
     */
    var second: Any? = null
    /**
     * Configuration object cast per `kind`: DragTracker, HandwritingNode, TouchSelectionHandler or
     * TooltipHandle.
     */
    val owner: Any?
    var data: Any? = null

    /**
     * Builds a hover task (`kind` 3); `scope` is kept in `second` and used later to launch the
     * tooltip show block.
     */
    constructor(scope: CoroutineScope, tooltip: TooltipHandle, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 3
        second = scope
        owner = tooltip
    }

    /**
     * Copies this task's configuration into a new instance for `completion` and stores `value`,
     * the pointer scope, as its receiver. Each call then runs on its own state, with `label`
     * starting at 0.
     */
    override fun create(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
        when (kind) {
            0 -> {
                val task = GestureTask(owner as DragTracker, completion, 0)
                task.receiver = value
                return task
            }
            1 -> {
                val task = GestureTask(owner as HandwritingNode, completion, 1)
                task.receiver = value
                return task
            }
            2 -> {
                val task = GestureTask(data as ClickCounter, second as MouseSelectionHandler, owner as TouchSelectionHandler, completion)
                task.receiver = value
                return task
            }
            else -> {
                val task = GestureTask(second as CoroutineScope, owner as TooltipHandle, completion)
                task.receiver = value
                return task
            }
        }
    }

    /**
     * Starts a fresh copy with `Unit` as the first result. For hover, the copy's result is
     * discarded and COROUTINE_SUSPENDED is returned, because `handleTooltipHover` returns that
     * value on every path that does not throw.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?, continuation: Any?): Any? {
        val kind = this.kind
        val scope = input as PointerHandlerScope
        val completion = continuation as Continuation<Any?>
        when (kind) {
            0 -> return (create(completion, scope) as GestureTask).invokeSuspend(Unit)
            1 -> return (create(completion, scope) as GestureTask).invokeSuspend(Unit)
            2 -> return (create(completion, scope) as GestureTask).invokeSuspend(Unit)
            else -> {
                (create(completion, scope) as GestureTask).invokeSuspend(Unit)
                return CoroutineSingletons.COROUTINE_SUSPENDED
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? = when (this.kind) {
        0 -> trackDragOffset(result)
        1 -> detectStylusHandwriting(result)
        2 -> handleSelection(result)
        else -> handleTooltipHover(result)
    }

    /**
     * Waits for the first down, resets the tracker's offset to zero, then waits for an event whose
     * changes are all up. The offset becomes the up position minus the down position. For example,
     * a down at (10,20) and an up at (40,25) give an offset of (30,5).
     */
    private fun trackDragOffset(result: Any?): Any? {
        val offset = (owner as DragTracker).offset
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val scope: PointerHandlerScope
        val down: Change
        var up: Change?
        var pending: Any?
        when (label) {
            // Label 0 starts the gesture, and label 1 resumes after `awaitFirstDown` suspended;
            // both then share the reset and the first `awaitEvent`.
            0, 1 -> {
                if (label == 0) {
                    ResultChecks.throwOnFailure(result)
                    scope = receiver as PointerHandlerScope
                    receiver = scope
                    label = 1
                    // Passing false lets a down that is already consumed still start tracking.
                    pending = Gestures.awaitFirstDown(scope, false, EventPass.Initial, this)
                    if (pending === suspended) {
                        return suspended
                    }
                } else {
                    scope = receiver as PointerHandlerScope
                    ResultChecks.throwOnFailure(result)
                    pending = result
                }
                down = pending as Change
                // The offset is cleared at each new down, so observers see zero while the pointer
                // is held.
                offset.setValue(PackedPoint(0L))
                up = null
                receiver = scope
                data = down
                second = up
                label = 2
                // The locals are saved into fields before suspending, so the label 2 branch can
                // restore `down` and `up`.
                pending = scope.awaitEvent(EventPass.Initial, this)
                if (pending === suspended) {
                    return suspended
                }
            }
            2 -> {
                up = second as Change?
                down = data as Change
                scope = receiver as PointerHandlerScope
                ResultChecks.throwOnFailure(result)
                pending = result
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Wait until every pointer of an event satisfies changedToUp.
        while (true) {
            // Scans the event's changes. If every change is up, the first change is taken as `up`
            // and the loop ends; otherwise the body waits for the next event.
            val event = pending as Event
            val changes = event.changes
            val size = changes.size
            var i = 0
            while (true) {
                if (i >= size) {
                    up = event.changes[0]
                    break
                }
                if (!Pointers.changedToUp(changes[i])) {
                    break
                }
                i++
            }
            if (up != null) {
                break
            }
            receiver = scope
            data = down
            second = up
            label = 2
            pending = scope.awaitEvent(EventPass.Initial, this)
            if (pending === suspended) {
                return suspended
            }
        }
        // `up` is non-null here because the loop exits only after assigning it.
        val moved = PackedPoint.minus(up!!.position, down.position)
        offset.setValue(PackedPoint(moved))
        return Unit
    }

    /**
     * Starts handwriting when a down of pointer type 3 or 4 moves beyond touch slop before the
     * long-press timeout. It then moves focus into the node if needed, calls `onStart`, and
     * consumes every later change of that pointer until it is released or consumed elsewhere.
     * `stage` joins the first entry and each resume point onto the shared code below.
     */
    private fun detectStylusHandwriting(result: Any?): Any? {
        val handwriting = owner as HandwritingNode
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        lateinit var scope: PointerHandlerScope
        lateinit var down: Change
        lateinit var pass: EventPass
        var pending: Any?
        // 1: first down received, 2: waiting for the slop to be exceeded, 3: consuming the rest of the gesture
        val stage: Int
        when (label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                scope = receiver as PointerHandlerScope
                receiver = scope
                label = 1
                // Passing true to `awaitFirstDown` means a down already consumed by another
                // handler does not start handwriting.
                pending = Gestures.awaitFirstDown(scope, true, EventPass.Initial, this)
                if (pending === suspended) {
                    return suspended
                }
                stage = 1
            }
            1 -> {
                scope = receiver as PointerHandlerScope
                ResultChecks.throwOnFailure(result)
                pending = result
                stage = 1
            }
            2 -> {
                pass = second as EventPass
                down = data as Change
                scope = receiver as PointerHandlerScope
                ResultChecks.throwOnFailure(result)
                pending = result
                stage = 2
            }
            3 -> {
                down = data as Change
                scope = receiver as PointerHandlerScope
                ResultChecks.throwOnFailure(result)
                pending = result
                stage = 3
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        if (stage == 1) {
            down = pending as Change
            val type = down.type
            val position = down.position
            // Only pointer types 3 and 4 start the gesture.
            if (type != 3 && type != 4) {
                return Unit
            }
            // The packed position holds x in the high 32 bits and y in the low 32 bits. Each half
            // is compared against the matching half of `boundsSize`, so a down at x=5 inside a
            // width of 100 passes the x test.
            val x = Float.fromBits((position shr 32).toInt())
            val inBounds = x >= 0.0f && x < (scope.boundsNode.boundsSize shr 32).toInt() &&
                Float.fromBits((position and 0xffffffffL).toInt()) >= 0.0f &&
                Float.fromBits((position and 0xffffffffL).toInt()) < (0xffffffffL and scope.boundsNode.boundsSize).toInt()
            // An unfocused node that is touched outside its bounds listens on the Main pass;
            // otherwise it listens on Initial, ahead of other handlers.
            pass = if (!handwriting.focused && !inBounds) EventPass.Main else EventPass.Initial
            receiver = scope
            data = down
            second = pass
            label = 2
            pending = scope.awaitEvent(pass, this)
            if (pending === suspended) {
                return suspended
            }
        }
        if (stage != 3) {
            var dragged: Change? = null
            while (true) {
                val event = pending as Event
                val changes = event.changes
                val size = changes.size
                var i = 0
                var match: Change?
                while (true) {
                    if (i >= size) {
                        match = null
                        break
                    }
                    match = changes[i]
                    // Only an unconsumed, still-pressed change with the same pointer id as the
                    // first down counts as the drag.
                    if (!match.isConsumed() && Pointers.idsEqual(match.id, down.id) && match.pressed) {
                        break
                    }
                    i++
                }
                dragged = match
                // Gives up when the pointer is lifted or consumed, when the hold reaches the
                // long-press timeout, or when the event's classification is 2; setting `dragged`
                // to null makes the method return Unit.
                if (dragged == null || dragged.uptimeMillis - down.uptimeMillis >= scope.viewConfiguration().longPressTimeoutMillis() || event.classification == 2) {
                    dragged = null
                    break
                }
                // Compares the distance from the down position against touch slop. With a slop of
                // 8, a move of (6,8) has a distance of 10 and starts handwriting, while (3,4)
                // keeps waiting.
                if (PackedPoint.distance(PackedPoint.minus(dragged.position, down.position)) > scope.viewConfiguration().touchSlop()) {
                    break
                }
                receiver = scope
                data = down
                second = pass
                label = 2
                pending = scope.awaitEvent(pass, this)
                if (pending === suspended) {
                    return suspended
                }
            }
            if (dragged == null) {
                return Unit
            }
            if (!handwriting.focused) {
                // Hand focus to the first focus target found on the node itself or below it.
                val enterHandler = FocusEnterHandler.DEFAULT
                // Search order: the node itself and its delegates first, then the child subtree.
                // `branches` and `nested` hold delegates left to visit when a node has more than
                // one matching delegate.
                var current: UiNode? = handwriting.node
                var branches: ArrayStack? = null
                while (true) {
                    if (current == null) {
                        // Reading the children requires an attached node; an unattached one
                        // reaches `Checks.illegalState` before any traversal.
                        if (!handwriting.node.isAttached) {
                            Checks.illegalState("visitChildren called on an unattached node")
                        }
                        // The stack starts from the node's direct child when there is one, or from
                        // `addChildren` otherwise, and is popped from the end, so the search is
                        // depth-first.
                        val stack = ArrayStack(arrayOfNulls<UiNode>(16))
                        val self = handwriting.node
                        val child = self.child
                        if (child == null) {
                            NodeTraversal.addChildren(stack, self)
                        } else {
                            stack.add(child)
                        }
                        children@ while (true) {
                            var size = stack.size
                            if (size == 0) {
                                break
                            }
                            size--
                            var next: UiNode? = stack.removeAt(size) as UiNode
                            // When no node under this entry carries bit 0x400 in its aggregate
                            // set, the entry itself is skipped and its children are pushed.
                            if ((next.aggregateChildKindSet and 0x400) == 0) {
                                NodeTraversal.addChildren(stack, next)
                                continue
                            }
                            // Walks down the `child` chain to the first node whose own kind set
                            // has bit 0x400, then searches it and its delegates; reaching the end
                            // of the chain goes back to the stack.
                            chain@ while (true) {
                                if (next == null) {
                                    continue@children
                                }
                                // Once a matching node is found, the descent stops at it: a focus
                                // target ends the whole search, and a node without one sends the
                                // loop back to the children stack.
                                if ((next.kindSet and 0x400) != 0) {
                                    var nested: ArrayStack? = null
                                    while (next != null) {
                                        if (next is FocusTarget) {
                                            if (next.fetchFocusProperties().canFocus) {
                                                FocusTarget.requestFocus(next)
                                                break@chain
                                            }
                                            FocusRequests.request(next, 7, enterHandler)
                                            break@chain
                                        }
                                        // A single matching delegate replaces `next` directly.
                                        // With two or more, all of them go onto `nested` and are
                                        // then visited one by one through `NodeTraversal.pop`.
                                        if ((next.kindSet and 0x400) != 0 && next is DelegatingUiNode) {
                                            var delegate = next.delegate
                                            var count = 0
                                            while (delegate != null) {
                                                if ((delegate.kindSet and 0x400) != 0) {
                                                    if (++count == 1) {
                                                        next = delegate
                                                    } else {
                                                        if (nested == null) {
                                                            nested = ArrayStack(arrayOfNulls<UiNode>(16))
                                                        }
                                                        if (next != null) {
                                                            nested.add(next)
                                                            next = null
                                                        }
                                                        nested.add(delegate)
                                                    }
                                                }
                                                delegate = delegate.child
                                            }
                                            if (count == 1) {
                                                continue
                                            }
                                        }
                                        next = NodeTraversal.pop(nested)
                                    }
                                    continue@children
                                }
                                next = next.child
                            }
                            break
                        }
                        break
                    }
                    // Request 7 with the default enter handler is used when the target cannot take
                    // focus itself. Either branch ends the search at the first focus target found.
                    if (current is FocusTarget) {
                        if (current.fetchFocusProperties().canFocus) {
                            FocusTarget.requestFocus(current)
                            break
                        }
                        FocusRequests.request(current, 7, enterHandler)
                        break
                    }
                    // Same delegate expansion as in the child search: one match continues with
                    // that delegate, and several are stacked in `branches`.
                    if ((current.kindSet and 0x400) != 0 && current is DelegatingUiNode) {
                        var delegate = current.delegate
                        var count = 0
                        while (delegate != null) {
                            if ((delegate.kindSet and 0x400) != 0) {
                                if (++count == 1) {
                                    current = delegate
                                } else {
                                    if (branches == null) {
                                        branches = ArrayStack(arrayOfNulls<UiNode>(16))
                                    }
                                    if (current != null) {
                                        branches.add(current)
                                        current = null
                                    }
                                    branches.add(delegate)
                                }
                            }
                            delegate = delegate.child
                        }
                        if (count == 1) {
                            continue
                        }
                    }
                    // When no branch is left, `current` becomes null, and the next pass switches
                    // to the child subtree search.
                    current = NodeTraversal.pop(branches)
                }
            }
            // `onStart` runs before the triggering change is consumed, and only after any focus
            // request.
            handwriting.onStart.invoke()
            // Consuming the change that exceeded slop keeps other handlers from treating it as
            // their own drag.
            dragged.consume()
            receiver = scope
            data = down
            second = null
            label = 3
            pending = scope.awaitEvent(EventPass.Initial, this)
            if (pending === suspended) {
                return suspended
            }
        }
        // Stage 3 loop: each matching change of the tracked pointer is consumed. The body ends
        // with Unit once no unconsumed, pressed change with that id remains.
        while (true) {
            val event = pending as Event
            val changes = event.changes
            val size = changes.size
            var i = 0
            var match: Change?
            while (true) {
                if (i >= size) {
                    match = null
                    break
                }
                match = changes[i]
                if (!match.isConsumed() && Pointers.idsEqual(match.id, down.id) && match.pressed) {
                    break
                }
                i++
            }
            val change = match
            if (change == null) {
                break
            }
            change.consume()
            receiver = scope
            data = down
            second = null
            label = 3
            pending = scope.awaitEvent(EventPass.Initial, this)
            if (pending === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Waits for a down and then hands the gesture to the mouse or the touch selection routine;
     * labels 2 and 3 only resume after that delegated call and finish.
     */
    private fun handleSelection(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val scope: PointerHandlerScope
        val pending: Any?
        when (label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                scope = receiver as PointerHandlerScope
                receiver = scope
                label = 1
                // The click counter and the mouse handler stay in `data` and `second` across this
                // suspension, because label 1 does not overwrite them.
                pending = SelectionGestures.awaitDown(scope, this)
                if (pending === suspended) {
                    return suspended
                }
            }
            1 -> {
                scope = receiver as PointerHandlerScope
                ResultChecks.throwOnFailure(result)
                pending = result
            }
            2, 3 -> {
                ResultChecks.throwOnFailure(result)
                return Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val event = pending as Event
        // Mouse selection needs a precise pointer with any bit of 0x21 set in `buttons` (for
        // example, buttons 0x01 gives 0x01 & 0x21 = 0x01) and no consumed change.
        if (SelectionGestures.isPrecisePointer(event) && (event.buttons and 0x21) != 0) {
            val changes = event.changes
            val size = changes.size
            var i = 0
            while (true) {
                if (i >= size) {
                    val clicks = data as ClickCounter
                    val mouse = second as MouseSelectionHandler
                    // The scope is not needed after the delegated call, so the receiver field is
                    // cleared before suspending.
                    receiver = null
                    label = 2
                    if (SelectionGestures.mouseSelection(scope, clicks, mouse, event, this) === suspended) {
                        return suspended
                    }
                    return Unit
                }
                // A consumed change ends the scan, and the precise pointer then falls through
                // without selecting, since the touch branch below requires a non-precise pointer.
                if (changes[i].isConsumed()) {
                    break
                }
                i++
            }
        }
        // Touch selection runs only for non-precise pointers; a precise pointer that failed the
        // mouse checks ends with Unit.
        if (!SelectionGestures.isPrecisePointer(event)) {
            val touch = owner as TouchSelectionHandler
            receiver = null
            label = 3
            if (SelectionGestures.touchSelection(scope, touch, event, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Listens on the Main pass, and for events whose first change has pointer type 2, launches the
     * tooltip show block on event type 4 and dismisses on event type 5. It loops until
     * `awaitEvent` suspends, so it never returns anything but COROUTINE_SUSPENDED.
     */
    private fun handleTooltipHover(result: Any?): Any? {
        val tooltip = owner as TooltipHandle
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val pass: EventPass
        val scope: PointerHandlerScope
        var pending: Any?
        when (label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                scope = receiver as PointerHandlerScope
                pass = EventPass.Main
                receiver = scope
                data = pass
                label = 1
                pending = scope.awaitEvent(pass, this)
                if (pending === suspended) {
                    return suspended
                }
            }
            1 -> {
                pass = data as EventPass
                scope = receiver as PointerHandlerScope
                ResultChecks.throwOnFailure(result)
                pending = result
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        do {
            val event = pending as Event
            if (event.changes[0].type == 2) {
                val eventType = event.type
                if (eventType == 4) {
                    // Showing runs in its own coroutine in the scope held in `second`, so the
                    // event loop keeps receiving events meanwhile.
                    Builders.launch(second as CoroutineScope, null, null, TooltipShowBlock(tooltip, null, 1), 3)
                } else if (eventType == 5) {
                    tooltip.dismiss()
                }
            }
            // `pass` is saved in `data` before each wait, because label 1 reads it back on resume.
            receiver = scope
            data = pass
            label = 1
            pending = scope.awaitEvent(pass, this)
        } while (pending !== suspended)
        return suspended
    }

    /**
     * Builds a drag (`kind` 0) or handwriting (`kind` 1) task; `kind` decides how `owner` is cast
     * later.
     */
    constructor(owner: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.owner = owner
    }

    /**
     * Builds a selection task (`kind` 2), with the click counter in `data`, the mouse handler in
     * `second` and the touch handler in `owner`.
     */
    constructor(
        clicks: ClickCounter,
        mouse: MouseSelectionHandler,
        touch: TouchSelectionHandler,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        kind = 2
        data = clicks
        second = mouse
        owner = touch
    }
}
