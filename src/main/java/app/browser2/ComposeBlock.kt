/*
 * Bundles many small callbacks into one function type. Each instance captures three values and an
 * integer kind, and invoke casts those values and both arguments to the types that kind expects,
 * then acts on them. Most kinds take a Composer as the first argument and forward to a composable.
 * Kinds 7, 10 and 12 instead build a TextButton whose click handler is remembered across
 * recompositions. Kinds 3, 4 and 8 take pointer or scroll input and update captured drag or scroll
 * state. Every branch returns Unit, and captured values that do not match a kind's casts fail with
 * ClassCastException at the first call.
 */
package app.browser2

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.node.requireLayoutCoordinates
import app.actions.BoundAction
import app.cashback.CashbackAction
import app.cashback.CashbackLabels
import app.cashback2.CashbackUiState
import app.cashback.model.CashbackStatus
import app.cashback.model.Offer
import app.cashback.ui.OfferCard
import app.cashback2.ClickAction
import app.dialog.TimestampDialog
import app.drag.DragDefaults
import app.gestures.DragDelta
import app.gestures.DragNode
import app.gestures.ScrollLogic
import app.gestures.ScrollSession
import app.gestures.trackPointerChange
import app.input.TextEntry
import app.list.ItemList
import app.nav.BackStackEntry
import app.nav.EntryStateHolder
import app.nav.provideEntryOwners
import app.ui.assistant.ButtonLabelContent
import app.transition.SeekableTransition
import app.ui.ButtonLabels
import app.ui.ContainerStyle
import app.ui.StyledContainer
import app.ui.TextLabel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shared two-argument callbacks over three captured values; [kind] selects the variant.
class ComposeBlock(val first: Any?, val second: Any?, val third: Any?, val kind: Int) :
    (Any?, Any?) -> Any {
    /**
     * Takes the two callbacks in the order third, then second, but stores each under its own name,
     * ignores the trailing Int and fixes kind to 9. The kind 9 branch passes third before second
     * to TimestampDialog.
     */
    constructor(
        first: Long?,
        third: () -> Unit,
        second: () -> Unit,
        unused: Int
    ) : this(first, second, third, 9)
    /**
     * Ignores the fourth argument and passes kind through unchanged. The third argument is typed
     * as a function here, so kinds whose third value is a plain object, such as kind 3's
     * VelocityTracker, need the primary constructor.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Function<*>,
        unused: Int,
        kind: Int
    ) : this(first, second, third, kind)
    /**
     * Accepts the select callback before the text value and fixes kind to 12, the branch that
     * remembers a BoundAction over these three values.
     */
    constructor(
        second: (Any?) -> Unit,
        first: String,
        third: MutableState<Any?>
    ) : this(first, second, third, 12)
    /**
     * arg1 is either the Composer or the gesture input, and arg2 is either the changed-flags Int
     * or the drag delta. Kinds that do not read arg2 accept any value there.
     */
    override fun invoke(arg1: Any?, arg2: Any?): Any {
        // Sentinel that rememberedValue returns while its slot has not been written yet; the
        // branches below compare against it to detect first composition.
        val empty = Composer.Empty
        val unit = Unit
        when (kind) {
            0 -> {
                val title = first as String
                val label = second as ButtonLabelContent
                val onClick = third as () -> Unit
                val composer = arg1 as Composer
                // Only the composer is taken from the arguments; the changed flags come from
                // updateChangedFlags rather than from arg2.
                LabeledButton(title, label, onClick, composer, updateChangedFlags(1))
                return unit
            }
            1 ->
                {
                    val modifier = first as Modifier
                    val style = second as ContainerStyle
                    val content = third as ComposableLambda
                    val composer = arg1 as Composer
                    StyledContainer(modifier, style, content, composer, updateChangedFlags(385))
                    return unit
                }
            2 ->
                {
                    val offer = first as Offer
                    val modifier = second as Modifier
                    val onClick = third as (Any?) -> Unit
                    val composer = arg1 as Composer
                    OfferCard(offer, modifier, onClick, composer, updateChangedFlags(1))
                    return unit
                }
            3 ->
                {
                    val node = first as DragNode
                    val previousPosition = second as Ref.LongRef
                    val velocityTracker = third as VelocityTracker
                    val change = arg1 as PointerInputChange
                    val delta = arg2 as Offset
                    // Current top-left of the node in root coordinates, compared with the position
                    // stored by the previous event.
                    val position = node.requireLayoutCoordinates().localToRoot(Offset.Zero)
                    // Compensates for the node moving on screen since the previous event.
                    if (position != Offset(previousPosition.element)) {
                        // Example: previous root position (100, 50) and current position (100, 70)
                        // give a shift of (0, 20). That shift is added to accumulatedOffset, so
                        // the offset handed to trackPointerChange includes the node's own
                        // movement.
                        val shift = position - Offset(previousPosition.element)
                        node.accumulatedOffset = node.accumulatedOffset + shift
                    }
                    // Stored even when unchanged, so the next event always compares against this
                    // event's position.
                    previousPosition.element = position.packedValue
                    trackPointerChange(velocityTracker, change, node.accumulatedOffset)
                    val channel = node.channel
                    // With no channel the delta is dropped. trySend does not suspend, so a full or
                    // closed channel also loses this delta instead of blocking the pointer
                    // handler.
                    if (channel != null) {
                        channel.trySend(DragDelta(delta.packedValue))
                    }
                    return unit
                }
            4 ->
                {
                    val previousValue = first as Ref.FloatRef
                    val logic = second as ScrollLogic
                    val session = third as ScrollSession
                    val value = arg1 as Float
                    // previousValue holds the amount already consumed, so only the new part is
                    // dispatched. Example: previous 10 and value 25 give a raw delta of 15; if the
                    // scroll consumes 12, previousValue becomes 22 and the remaining 3 is included
                    // again in the next call's delta.
                    val delta = logic.toOffset(logic.reverseIfNeeded(value - previousValue.element))
                    val sessionLogic = session.logic
                    val consumed = logic.reverseIfNeeded(
                        logic.toFloat(sessionLogic.dispatchScroll(sessionLogic.scrollScope, delta, 1))
                    )
                    // Advances by what was consumed, not to value, which is what carries any
                    // unconsumed remainder into the next call.
                    previousValue.element += consumed
                    return unit
                }
            5 ->
                {
                    val entry = first as BackStackEntry
                    val stateHolder = second as EntryStateHolder
                    val content = third as ComposableLambda
                    val composer = arg1 as Composer
                    provideEntryOwners(entry, stateHolder, content, composer, updateChangedFlags(385))
                    return unit
                }
            6 ->
                {
                    val scope = first as CoroutineScope
                    val transition = second as SeekableTransition
                    val entry = third as BackStackEntry
                    val progress = arg1 as Float
                    // Each progress value starts its own coroutine in scope, so this callback
                    // returns before the seek completes.
                    scope.launch { transition.seekTo(progress, entry) }
                    return unit
                }
            7 ->
                {
                    val status = first as CashbackStatus
                    val uiState = second as CashbackUiState
                    val onAction = third as (Any?) -> Unit
                    val composer = arg1 as Composer
                    val changed = arg2 as Int
                    // Runs the body unless the low two bits of changed report unchanged parameters
                    // and the composer allows skipping. In the skipped case, skipToGroupEnd keeps
                    // the previous output.
                    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                        // While the cap is awaited and active, a separate button is shown.
                        if (status == CashbackStatus.AWAITING_CAP && uiState.data.capActive) {
                            // Distinct group keys give the two branches separate remembered slots.
                            // Switching between the awaiting-cap case and any other state
                            // therefore builds a fresh action instead of reading the other
                            // branch's one.
                            composer.startReplaceGroup(1969208468)
                            val actionChanged = composer.changed(onAction)
                            var action = composer.rememberedValue()
                            // Rebuilt only on first composition or when onAction changes, so
                            // recompositions reuse the same click lambda instance.
                            if (actionChanged || action == empty) {
                                action = CashbackAction(onAction, 3)
                                composer.updateRememberedValue(action)
                            }
                            TextButton(action as () -> Unit, null, false, null, null, null, CashbackLabels.capLabel, composer, 805306368, 510)
                            composer.endReplaceGroup()
                        } else {
                            composer.startReplaceGroup(340621724)
                            val actionChanged = composer.changed(onAction)
                            var action = composer.rememberedValue()
                            if (actionChanged || action == empty) {
                                action = ClickAction(onAction, 8)
                                composer.updateRememberedValue(action)
                            }
                            TextButton(action as () -> Unit, null, false, null, null, null, CashbackLabels.defaultLabel, composer, 805306368, 510)
                            composer.endReplaceGroup()
                        }
                    } else {
                        // Skipping leaves the previously composed button in place.
                        composer.skipToGroupEnd()
                    }
                    return unit
                }
            8 ->
                {
                    val velocityTracker = first as VelocityTracker
                    val dragBlocked: State<Boolean> = second as MutableState<Boolean>
                    val offset = third as MutableFloatState
                    val change = arg1 as PointerInputChange
                    val dragAmount = arg2 as Float
                    val shape = DragDefaults.shape
                    // While dragBlocked is true the change is neither consumed nor recorded, so
                    // another handler may take it, and the offset and velocity stay as they were.
                    if (!dragBlocked.value) {
                        change.consume()
                        // Example: offset 40f with dragAmount -15f leaves 25f. The tracker
                        // receives the pointer position at the event's uptime for later velocity
                        // computation.
                        offset.floatValue = offset.floatValue + dragAmount
                        velocityTracker.addPosition(change.uptimeMillis, change.position)
                    }
                    return unit
                }
            9 ->
                {
                    val timestamp = first as Long?
                    val composer = arg1 as Composer
                    TimestampDialog(timestamp, third as () -> Unit, second as () -> Unit, composer, updateChangedFlags(1))
                    return unit
                }
            10 ->
                {
                    val value = first as String
                    val context = second as Context
                    val label = third as String
                    val composer = arg1 as Composer
                    val changed = arg2 as Int
                    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                        // Uses or, not ||, so all three changed calls run each time; each call
                        // records its key in the composer's slots, and short-circuiting would
                        // leave later keys unrecorded.
                        val invalid = composer.changed(value) or composer.changedInstance(context) or composer.changed(label)
                        var action = composer.rememberedValue()
                        if (invalid || action == empty) {
                            action = BoundAction(context, label, value, 13)
                            composer.updateRememberedValue(action)
                        }
                        // The label content is itself remembered under a fixed key and wraps
                        // TextLabel over label.
                        TextButton(action as () -> Unit, null, false, null, null, null,
                                rememberComposableLambda(1341783337, TextLabel(label, 3), composer),
                                composer, 805306368, 510)
                    } else {
                        composer.skipToGroupEnd()
                    }
                    return unit
                }
            11 ->
                {
                    val list = first as List<*>
                    val modifier = second as Modifier
                    val onClick = third as (Any?) -> Unit
                    val composer = arg1 as Composer
                    ItemList(list, modifier, onClick, composer, updateChangedFlags(49))
                    return unit
                }
            12 ->
                {
                    val onSelect = second as (Any?) -> Unit
                    val value = first as String
                    val state = third as MutableState<Any?>
                    val composer = arg1 as Composer
                    val changed = arg2 as Int
                    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                        // As with kind 10, the BoundAction is rebuilt whenever the callback, the
                        // text or the state object changes, and all three checks run every time.
                        val invalid = composer.changed(onSelect) or composer.changed(value) or composer.changed(state)
                        var action = composer.rememberedValue()
                        if (invalid || action == empty) {
                            action = BoundAction(onSelect, value, state, 17)
                            composer.updateRememberedValue(action)
                        }
                        TextButton(action as () -> Unit, null, false, null, null, null, ButtonLabels.primary, composer, 805306368, 510)
                    } else {
                        composer.skipToGroupEnd()
                    }
                    return unit
                }
            else -> {
                // Any kind not matched above, including negative ones, lands here and renders
                // TextEntry.
                val text = first as String
                val modifier = second as Modifier
                val onChange = third as (Any?) -> Unit
                val composer = arg1 as Composer
                TextEntry(text, modifier, onChange, composer, updateChangedFlags(1))
                return unit
            }
        }
    }
}
