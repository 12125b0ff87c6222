/*
 * Runs one of many small actions or value builders, chosen by the integer kind and fed by two
 * untyped arguments. invoke() switches on kind, casts firstArg and secondArg to the types that
 * branch expects and either performs a side effect, returning Unit, or returns a computed value.
 * The secondary constructors fix the kind for three of the branches, so callers need not pick the
 * number themselves. Because the casts are unchecked until invoke(), a kind paired with arguments
 * of the wrong types fails only when the action runs. Any kind outside 0 to 28 falls through to
 * the final branch.
 */
package app.lambdas

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.textclassifier.TextClassification
import androidx.datastore.preferences.protobuf.p1_2
import app.cards.state.OfferClicked
import app.cashback.model.CardOffer
import app.cashback.model.CashbackCard
import channels.EventQueue
import compat.OptionsHelper
import continuations.SuspendBlock
import coroutines.Launching
import coroutines.StartMode
import coroutines.TaskScope
import descriptors.BuildKinds
import descriptors.ElementKinds
import descriptors.Shape
import drawing.DrawingScope
import drawing.NodeLocals
import errors.SchemaException
import events.RetryEvent
import forms.FormController
import forms.FormEvent
import foundation.AnimatedState
import foundation.LocalReaderNode
import foundation.OutlineNode
import foundation.ShapeBuilderLambda
import geometry.PackedPoint
import handles.HandleLayout
import input.EditorValue
import inspect.InspectorScope
import inspect.SlotLocation
import items.ItemRef
import json.AlternateNames
import json.JsonFormat
import jsonsupport.ShapeChecks
import kotlin.jvm.internal.Ref
import layout.Coordinates
import layout.LayoutLocals
import navhost.ScreenNavigator
import navigation.NavStateHolder
import navigation.StackEntry
import platform.UriOpener
import prompts.Prompt
import ranges.IndexRange
import ru.misaria.android.app.MainActivity
import runtime.Builders
import runtime.TaskRunnable
import selection.SelectionInfo
import selection.SelectionManager
import selection.SelectionSnapshot
import serial.EnumCodec
import serial.EnumHolder
import serial.EnumShape
import serial.GeneratedShape
import sessions.ActiveItem
import state.DerivedValue
import state.MutableIntValue
import state.MutableValue
import state.SlotTableUtils
import state.WrappedValue
import store.StoreContext
import store.StoreOwner
import app.webview.MathUtils
import support.SessionViewModel
import tasks.WorkByIdAction
import tasks.WorkByNameAction
import text.ClickableLink
import text.Link
import text.RichText
import text.SpanRange
import text.TextSpan
import text.UrlLink
import textfield.SelectionHandle
import textfield.StateHolder
import textfield.TextEditScope
import textselection.FieldSelectionController
import textselection.HandleDragCoroutine
import textselection.SelectionController
import textselection.SelectionGeometry
import units.PackedOffset
import units.PackedSize
import util.CollectionUtils
import util.MapUtils
import work.SchedulerDispatch
import work.WorkManagerHost
import java.util.UUID

// One class for many small actions; kind selects which one runs on invoke().
class ActionDispatcher(val kind: Int, val firstArg: Any?, val secondArg: Any?) : () -> Any? {

    /**
     * Fixes kind 21, storing the scope and the block cast to SuspendBlock so that branch 21 can
     * launch it.
     */
    constructor(scope: TaskScope, block: (Any?) -> Any?) : this(21, scope, block as SuspendBlock)

    /**
     * Fixes kind 8; branch 8 reads only the range and the opener, which are stored as firstArg and
     * secondArg.
     */
    constructor(holder: StateHolder, range: SpanRange, uriOpener: UriOpener) : this(8, range, uriOpener)

    /**
     * Fixes kind 26, with the navigation state first and the entry to pop back to second.
     */
    constructor(navState: NavStateHolder, popUpTo: StackEntry, flag: Boolean) : this(26, navState, popUpTo)

    /**
     * Each branch trusts the casts of firstArg and secondArg for its kind; for example, kind 15
     * with a non-EventQueue firstArg throws ClassCastException here.
     */
    override fun invoke(): Any? =
        when (kind) {
            // Builds a DelegatingStore for the owner and context, starting from an empty map.
            0 -> {
                val owner = firstArg as StoreOwner
                val context = secondArg as StoreContext
                DelegatingStore(owner, emptyMap<Any?, Any?>(), context)
            }
            1 -> {
                val workManager = firstArg as WorkManagerHost
                val id = secondArg as UUID
                val workDatabase = workManager.workDatabase
                val action = WorkByIdAction(0, workManager, id)
                // The action is handed to the database's o method before scheduling, so the
                // schedulers are asked to run only after the by-id work has been submitted.
                workDatabase.o(TaskRunnable(1, action))
                SchedulerDispatch.schedule(workManager.configuration, workManager.workDatabase, workManager.schedulers)
                Unit
            }
            2 -> {
                val name = firstArg as String
                val workManager = secondArg as WorkManagerHost
                val workDatabase = workManager.workDatabase
                val action = WorkByNameAction(workDatabase, name, workManager, 0)
                // Same sequence as kind 1, but keyed by the work name; it reuses the already-read
                // database when scheduling.
                workDatabase.o(TaskRunnable(1, action))
                SchedulerDispatch.schedule(workManager.configuration, workDatabase, workManager.schedulers)
                Unit
            }
            3 -> {
                val selectionState = firstArg as DerivedValue
                val manager = secondArg as SelectionManager
                // Both the current selection and the registry's visible range may be null; the
                // snapshot is built from whatever is present.
                val selection = selectionState.value as SelectionInfo?
                val range = (manager.registry.visibleRange as StateValue).value as IndexRange?
                val visibleSelection = VisibleSelection(range, selection)
                SelectionSnapshot(manager, selection, visibleSelection)
            }
            4 -> {
                val prompt = firstArg as Prompt
                val promptState = secondArg as MutableValue<Any?>
                val current = promptState.value as Prompt?
                if (current?.key == prompt.key) {
                    promptState.value = null
                }
                Unit
            }
            5 -> {
                val onEvent = firstArg as (Any?) -> Any?
                val counter = secondArg as MutableIntValue
                // The event is sent before the counter is bumped, so if onEvent throws, the count
                // does not change.
                onEvent.invoke(RetryEvent)
                counter.setCount(counter.getCount() + 1)
                Unit
            }
            6 -> {
                val newValue = firstArg as EditorValue
                val valueState = secondArg as MutableValue<Any?>
                // Only selection and composition are compared: a new value that differs from the
                // stored one in neither is not written.
                if (!TextSpan.isSame(newValue.selection, (valueState.value as EditorValue).selection) ||
                    newValue.composition != (valueState.value as EditorValue).composition
                ) {
                    valueState.value = newValue
                }
                Unit
            }
            7 -> {
                val stateHolder = firstArg as StateHolder?
                var fallback = secondArg as RichText?
                if (stateHolder != null) {
                    val transformations = stateHolder.transformations
                    val result: RichText?
                    if (transformations.isEmpty()) {
                        result = stateHolder.text
                    } else {
                        val original = stateHolder.text
                        val editScope = TextEditScope(original)
                        val size = transformations.size
                        for (i in 0 until size) {
                            (transformations.get(i) as (TextEditScope) -> Any?).invoke(editScope)
                        }
                        result = editScope.text
                    }
                    // The result is written back even when it is null, but a null result leaves
                    // the caller's fallback as the return value.
                    stateHolder.text = result
                    if (result != null) {
                        fallback = result
                    }
                }
                fallback
            }
            8 -> {
                val range = firstArg as SpanRange
                val uriOpener = secondArg as UriOpener
                val link = range.item as Link?
                if (link is UrlLink) {
                    val listener = link.listener
                    if (listener != null) {
                        listener.onClick(link)
                    } else {
                        try {
                            uriOpener.openUri(link.url)
                        } catch (ignore: IllegalArgumentException) {
                            // URIs that cannot be opened are ignored.
                        }
                    }
                } else if (link is ClickableLink) {
                    val listener = link.listener
                    if (listener != null) {
                        listener.onClick(link)
                    }
                }
                Unit
            }
            9 -> {
                val ref = firstArg as Ref.ObjectRef<Any?>
                val supplier = secondArg as () -> Any?
                ref.element = supplier.invoke()
                Unit
            }
            10 -> {
                val handleLayout = firstArg as HandleLayout
                val coordinatesSupplier = secondArg as () -> Any?
                val packed = p1_2.J(handleLayout.positionIn(coordinatesSupplier.invoke() as Coordinates))
                PackedOffset(packed)
            }
            11 -> {
                val formController = firstArg as FormController
                val event = secondArg as FormEvent
                // Forwards the event unchanged to the controller's handler.
                formController.onEvent.invoke(event)
                Unit
            }
            12 -> {
                val context = firstArg as Context
                val classification = secondArg as TextClassification
                val text = classification.text
                // The request code is the text's hash, or 0 when there is no text, so
                // classifications with equal text share a code and FLAG_UPDATE_CURRENT updates the
                // existing PendingIntent rather than creating another.
                val pendingIntent =
                    PendingIntent.getActivity(
                        context,
                        text?.hashCode() ?: 0,
                        classification.intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                    )
                // From API 34 the intent is sent with an ActivityOptions bundle and a cancelled
                // intent is only logged; on older versions it is sent without options and
                // CanceledException is not caught.
                if (Build.VERSION.SDK_INT >= 34) {
                    try {
                        pendingIntent.send(OptionsHelper.prepare(ActivityOptions.makeBasic()).toBundle())
                    } catch (e: PendingIntent.CanceledException) {
                        Log.e("TextClassification", "error sending pendingIntent: $pendingIntent error: $e")
                    }
                } else {
                    pendingIntent.send()
                }
                Unit
            }
            13 -> {
                val inspectorScope = firstArg as InspectorScope
                val target = secondArg
                val host = inspectorScope.host
                val slotTable = host.slotTable
                // The empty list is the result whenever inspection is off or the target is not
                // found.
                var result: Any? = emptyList<Any?>()
                if (host.isInspecting) {
                    var location: SlotLocation? = null
                    val reader = slotTable.openReader()
                    try {
                        // Finds the first group whose key or one of its slots holds the target, directly or wrapped.
                        var group = 0
                        // Scans groups in order and checks a group's key before its slots,
                        // stopping at the first match, so a key match wins over a slot match in
                        // the same group.
                        search@ while (group < slotTable.groupsSize) {
                            if (reader.hasGroupKey(group)) {
                                val key = reader.groupKey(group)
                                if (key === target || (key as? WrappedValue)?.wrapped === target) {
                                    location = SlotLocation(group, null)
                                    break@search
                                }
                            }
                            val groups = reader.groups
                            val slotStart = SlotTableUtils.slotIndex(groups, group)
                            val next = group + 1
                            // A group's slot count is the next group's value at offset 4 of its
                            // five-int record minus this group's start, or the reader's total for
                            // the last group; for example, a start of 10 and a next value of 14
                            // give slots 0 to 3.
                            val slotCount =
                                (if (next < reader.groupCount) groups[next * 5 + 4] else reader.slotCount) - slotStart
                            var slot = 0
                            while (slot < slotCount) {
                                val value = reader.slotAt(group, slot)
                                if (value === target || (value as? WrappedValue)?.wrapped === target) {
                                    location = SlotLocation(group, slot)
                                    break@search
                                }
                                slot++
                            }
                            group = next
                        }
                    } finally {
                        // The reader is closed even when the search breaks out early or throws.
                        reader.close()
                    }
                    if (location != null) {
                        val group = location.group
                        val slot = location.slot
                        // Inspection is checked again before reading the found location through a
                        // fresh reader, because the first reader is already closed.
                        if (host.isInspecting) {
                            val secondReader = slotTable.openReader()
                            try {
                                result = p1_2.O(secondReader, group, slot)
                            } finally {
                                secondReader.close()
                            }
                        }
                        // The host's extra entries are appended even if the second read was
                        // skipped, in which case they follow the empty list.
                        result = CollectionUtils.concat(result as Collection<*>, host.extraEntries() as Iterable<*>)
                    }
                }
                result
            }
            14 -> {
                val mainActivity = firstArg as MainActivity
                val dialogOpen = secondArg as MutableValue<Any?>
                // Closes the dialog before launching the notification permission request.
                dialogOpen.value = false
                mainActivity.permissionRequest.launch("android.permission.POST_NOTIFICATIONS")
                Unit
            }
            15 -> {
                val eventQueue = firstArg as EventQueue
                // Pushes the second argument as given, null included.
                eventQueue.push(secondArg)
                Unit
            }
            16 -> {
                val onClicked = firstArg as (Any?) -> Any?
                val offerId = (secondArg as CardOffer).id
                // Wraps only the offer's id in the click event.
                onClicked.invoke(OfferClicked(offerId))
                Unit
            }
            17 -> {
                val scope = firstArg as TaskScope
                val animatedState = secondArg as AnimatedState
                // Launches a coroutine over the animated state in the given scope.
                Launching.launch(scope, null, null, MultiStateCoroutine(animatedState, null, 13), 3)
                Unit
            }
            18 -> {
                val node = firstArg as OutlineNode
                val drawingScope = secondArg as DrawingScope
                // Recomputes the outline on each call from the shape, the canvas size and the
                // layout direction, and stores it on the node.
                node.outline = node.shape.createOutline(drawingScope.canvasScope.size(), drawingScope.layoutDirection, drawingScope)
                Unit
            }
            19 -> {
                val ref = firstArg as Ref.ObjectRef<Any?>
                // Reads the node's current value for the default local into the shared ref.
                ref.element = NodeLocals.current(secondArg as LocalReaderNode, LayoutLocals.DEFAULT_LOCAL)
                Unit
            }
            20 -> {
                val controller = firstArg as SelectionController
                val size = ((secondArg as MutableValue<Any?>).value as PackedSize).packed
                // Two packed NaN coordinates: no position.
                var position = 9205357640488583168L
                // The position stays at the no-position value unless a selection exists and a
                // handle is being dragged.
                val selection = controller.currentSelection()
                if (selection != null) {
                    val handle = controller.draggingHandle()
                    if (handle != null) {
                        position =
                            when (handle) {
                                SelectionHandle.START -> SelectionGeometry.handlePosition(controller, size, selection.start)
                                SelectionHandle.END -> SelectionGeometry.handlePosition(controller, size, selection.end)
                                // A selection container has no cursor handle, so a dragged cursor
                                // is treated as an illegal state.
                                SelectionHandle.CURSOR -> throw IllegalStateException("SelectionContainer does not support cursor")
                            }
                    }
                }
                PackedPoint(position)
            }
            21 -> {
                val scope = firstArg as TaskScope
                val block = secondArg as SuspendBlock
                // Starts the drag-handling coroutine with StartMode.UNDISPATCHED in the given
                // scope.
                Launching.launch(scope, null, StartMode.UNDISPATCHED, HandleDragCoroutine(0, null, block as (Any?) -> Any?), 1)
                Unit
            }
            22 -> {
                val controller = firstArg as FieldSelectionController
                val size = ((secondArg as MutableValue<Any?>).value as PackedSize).packed
                // Two packed NaN coordinates: no position.
                var position = 9205357640488583168L
                // Each step below must succeed (drag point, non-empty text, handle, field state,
                // layout and field text); any missing one leaves the no-position value.
                val dragPoint = controller.dragPosition()
                if (dragPoint != null) {
                    val point = dragPoint.packed
                    val displayedText = controller.displayedText()
                    if (displayedText != null && displayedText.content.length != 0) {
                        val handle = controller.handleState.value as SelectionHandle?
                        if (handle != null) {
                            val edge =
                                when (handle) {
                                    // The selection packs the start in the upper 32 bits and the
                                    // end in the lower 32; for 0x0000000300000007, cursor and
                                    // start use 3 and end uses 7.
                                    SelectionHandle.CURSOR, SelectionHandle.START -> controller.currentValue().selection shr 32
                                    SelectionHandle.END -> controller.currentValue().selection and 0xffffffffL
                                }
                            val offset = edge.toInt()
                            val fieldState = controller.fieldState
                            if (fieldState != null) {
                                val layoutProxy = fieldState.layoutResult()
                                if (layoutProxy != null) {
                                    val currentFieldState = controller.fieldState
                                    if (currentFieldState != null) {
                                        val fieldText = currentFieldState.textDelegate.text
                                        if (fieldText != null) {
                                            // Maps the offset into display text and clamps it to
                                            // the text length; with 5 characters, an offset of 8
                                            // becomes 5.
                                            val textOffset =
                                                MathUtils.clampInt(
                                                    controller.offsetMapping.toDisplayOffset(offset),
                                                    0,
                                                    fieldText.content.length,
                                                )
                                            // The local x coordinate is the float stored in the
                                            // upper 32 bits of the packed point.
                                            val x = Float.fromBits((layoutProxy.toLocal(point) shr 32).toInt())
                                            val textLayout = layoutProxy.textLayout
                                            val paragraphs = textLayout.paragraphs
                                            val line = paragraphs.lineOf(textOffset)
                                            val left = textLayout.lineLeft(line)
                                            val right = textLayout.lineRight(line)
                                            // min and max make the clamp independent of whether
                                            // the line's left edge is smaller than its right.
                                            val clampedX = MathUtils.clampFloat(x, Math.min(left, right), Math.max(left, right))
                                            // Accepts the point when the size is zero or the drag
                                            // is no further from the line than half the width;
                                            // with width 40, x 130 and line right 100, the
                                            // distance of 30 exceeds 20 and no position is set.
                                            if (PackedSize.isSame(size, 0L) ||
                                                !(Math.abs(x - clampedX) > (size shr 32).toInt() / 2)
                                            ) {
                                                val top = paragraphs.lineTop(line)
                                                // The vertical position is the middle of the line.
                                                val centerY = (paragraphs.lineBottom(line) - top) / 2 + top
                                                val xBits = clampedX.toRawBits().toLong()
                                                // Packs x into the upper 32 bits and y into the
                                                // lower 32, the same layout the code reads x from.
                                                position = (centerY.toRawBits().toLong() and 0xffffffffL) or (xBits shl 32)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                PackedPoint(position)
            }
            23 -> {
                val codec = firstArg as EnumCodec
                val serialName = secondArg as String
                val values = codec.values
                val count = values.size
                // Builds an enum shape sized to the value count and adds one element per value
                // name, each passed false.
                val shape: GeneratedShape = EnumShape(serialName, count)
                for (value in values) {
                    shape.addElement(value.name, false)
                }
                shape
            }
            24 -> {
                val serialName = firstArg as String
                val holder = secondArg as EnumHolder
                // Builds the shape with the default kind, no nested shapes and a builder lambda
                // bound to the holder.
                Builders.buildShape(serialName, BuildKinds.DEFAULT, arrayOf<Shape>(), ShapeBuilderLambda(2, holder))
            }
            25 -> {
                val onCard = firstArg as (Any?) -> Any?
                val card = secondArg as CashbackCard
                // Forwards the card itself to the callback.
                onCard.invoke(card)
                Unit
            }
            26 -> {
                val navState = firstArg as NavStateHolder
                val popUpTo = secondArg as StackEntry
                // Holding the lock keeps the read and the replacement together; entries are kept
                // up to but not including the first one equal to popUpTo, so [A, B, C] with B
                // becomes [A], and an absent entry keeps all.
                synchronized(navState.lock) {
                    val backStack = navState.backStack
                    val entries = backStack.value as Iterable<*>
                    val remaining = ArrayList<Any?>()
                    for (entry in entries) {
                        if (entry == popUpTo) {
                            break
                        }
                        remaining.add(entry)
                    }
                    backStack.replace(null, remaining)
                }
                Unit
            }
            27 -> {
                val navigator = firstArg as ScreenNavigator
                val popUpTo = secondArg as StackEntry
                // Delegates the pop to the navigator with false.
                navigator.popEntry(popUpTo, false)
                Unit
            }
            28 -> {
                val shape = firstArg as Shape
                val json = secondArg as JsonFormat
                // LinkedHashMap keeps names in element order; the shape is validated against the
                // format before any names are collected.
                val namesMap = LinkedHashMap<String, Int>()
                val configuration = json.configuration
                ShapeChecks.validate(shape, json)
                val elementCount = shape.elementCount()
                for (i in 0 until elementCount) {
                    val annotations = shape.elementAnnotations(i) as Iterable<*>
                    val matching = ArrayList<Any?>()
                    for (annotation in annotations) {
                        if (annotation is AlternateNames) {
                            matching.add(annotation)
                        }
                    }
                    // Only AlternateNames annotations are collected, and the one used is what
                    // CollectionUtils.pickOrNull returns for them.
                    val alternateNames = CollectionUtils.pickOrNull(matching) as AlternateNames?
                    if (alternateNames != null) {
                        val names = alternateNames.names
                        if (names != null) {
                            for (name in names) {
                                val kindLabel = if (shape.kind() == ElementKinds.ENUM) "enum value" else "property"
                                // A name already mapped to an element throws, naming both
                                // elements; if element 0 and element 2 both list "a", the error is
                                // raised at element 2 and cites element 0.
                                if (namesMap.containsKey(name)) {
                                    val message =
                                        "The suggested name '$name' for $kindLabel ${shape.elementName(i)} is already one of the names for $kindLabel ${shape.elementName((MapUtils.lookup(name, namesMap) as Number).toInt())} in $shape"
                                    throw SchemaException(message)
                                }
                                namesMap[name] = i
                            }
                        }
                    }
                }
                // An empty result is returned as emptyMap() rather than the mutable map.
                if (namesMap.isEmpty()) emptyMap<String, Int>() else namesMap
            }
            else -> {
                val viewModel = firstArg as SessionViewModel
                val item = secondArg as ItemRef
                // True only when an item is active and its id equals the given item's id; no
                // active item gives false.
                val current = viewModel.sessions.store().current.value as ActiveItem?
                if (current == null || current.id != item.id) false else true
            }
        }
}
