/*
 * Implements a two-argument lambda whose behavior depends on kind. Button kinds treat the
 * arguments as a Composer and its change flags: they remember a click object wrapping callback and
 * pass it with a label to g3_2.g. Event kinds build an event object from the two arguments and
 * pass it to callback. Kind 4 and the fallback pass callback to a whole screen. Casting first or
 * second throws ClassCastException when the arguments do not match the kind.
 */
package app.browser2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.assistant3.ReportSubmitted
import app.cards.state.StatusOpened as CardStatusOpened
import app.cashback.model.ApplicationStatus
import app.cashback.model.CashbackCard
import app.cashback.tasks.TaskSingletons
import app.cashback2.CashbackAction
import app.cashback2.CashbackScreen
import app.cashback2.CashbackSingletons
import app.cashback2.StatusOpened
import app.dialogs.DialogAction
import app.offers.OfferSingletons
import app.onboarding.OnboardingSingletons
import app.prompts.PromptAction
import app.report.ReportReason
import app.sheets.SheetAction
import profile.ProfileScreen
import compose.ui.g3_2

/** Event adapters and button contents that forward to [callback]; [kind] selects which one runs. */
class ComposeActions(private val callback: (Any?) -> Unit, private val kind: Int) : (Any?, Any?) -> Unit {

    /**
     * Takes the same values in a different order and discards the leading Int, so
     * ComposeActions(0, 3, cb) behaves like ComposeActions(cb, 3).
     */
    constructor(ignored: Int, kind: Int, callback: (Any?) -> Unit) : this(callback, kind)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?) {
        // Kinds 0, 2, 3, 6, 7, 8 and 9 share one button shape and differ only in the click object
        // and label; kinds 1, 5 and 10 only forward events.
        when (kind) {
            0 -> {
                val composer = first as Composer
                val changed = second as Int
                // A value of 2 in the low two bits lets the composer skip: changed = 2 gives
                // false, while changed = 3 gives true. Bit 0 is passed as the force flag.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val callback = this.callback
                    // Compose matches remembered slots by position, so this changed call and the
                    // rememberedValue read must run in the same order on every pass.
                    val invalid = composer.changed(callback)
                    var onClick = composer.rememberedValue()
                    // The click handler is remembered per callback instance.
                    if (invalid || onClick === Composer.Empty) {
                        onClick = SheetAction(callback, 11)
                        composer.updateRememberedValue(onClick)
                    }
                    // The remembered object is cast to () -> Unit, so it must implement that
                    // function type or this line throws.
                    g3_2.g(onClick as () -> Unit, null, false, null, null, null, BrowserSingletons.buttonLabel, composer, 805306368, 510)
                } else {
                    // Skipping keeps the button emitted earlier, with its remembered click object.
                    composer.skipToGroupEnd()
                }
            }
            // Wraps the card and status in the cards-package StatusOpened; kind 5 takes the same
            // inputs but builds the cashback2 StatusOpened, so the two kinds deliver different
            // event types.
            1 -> callback(CardStatusOpened(first as CashbackCard, second as ApplicationStatus))
            2 -> {
                val composer = first as Composer
                val changed = second as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val callback = this.callback
                    val invalid = composer.changed(callback)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        // Kinds 2 and 3 differ only in the PromptAction code (25 and 29) and the
                        // label.
                        onClick = PromptAction(callback, 25)
                        composer.updateRememberedValue(onClick)
                    }
                    g3_2.g(onClick as () -> Unit, null, false, null, null, null, OnboardingSingletons.buttonLabel, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val composer = first as Composer
                val changed = second as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val callback = this.callback
                    val invalid = composer.changed(callback)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        onClick = PromptAction(callback, 29)
                        composer.updateRememberedValue(onClick)
                    }
                    g3_2.g(onClick as () -> Unit, null, false, null, null, null, OfferSingletons.buttonLabel, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // second is ignored here. updateChangedFlags(1) passes the force bit, so
            // CashbackScreen runs its body instead of skipping; the fallback does the same for
            // ProfileScreen.
            4 -> CashbackScreen(callback, first as Composer, updateChangedFlags(1))
            5 -> callback(StatusOpened(first as CashbackCard, second as ApplicationStatus))
            6 -> {
                val composer = first as Composer
                val changed = second as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val callback = this.callback
                    val invalid = composer.changed(callback)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        // Kinds 6, 7 and 9 build CashbackAction with codes 2, 1 and 4. Kind 8
                        // builds DialogAction with code 24 but still takes its label from
                        // CashbackSingletons.
                        onClick = CashbackAction(callback, 2)
                        composer.updateRememberedValue(onClick)
                    }
                    g3_2.g(onClick as () -> Unit, null, false, null, null, null, CashbackSingletons.primaryLabel, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            7 -> {
                val composer = first as Composer
                val changed = second as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val callback = this.callback
                    val invalid = composer.changed(callback)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        onClick = CashbackAction(callback, 1)
                        composer.updateRememberedValue(onClick)
                    }
                    g3_2.g(onClick as () -> Unit, null, false, null, null, null, CashbackSingletons.secondaryLabel, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            8 -> {
                val composer = first as Composer
                val changed = second as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val callback = this.callback
                    val invalid = composer.changed(callback)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        onClick = DialogAction(callback, 24)
                        composer.updateRememberedValue(onClick)
                    }
                    g3_2.g(onClick as () -> Unit, null, false, null, null, null, CashbackSingletons.tertiaryLabel, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            9 -> {
                val composer = first as Composer
                val changed = second as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val callback = this.callback
                    val invalid = composer.changed(callback)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        onClick = CashbackAction(callback, 4)
                        composer.updateRememberedValue(onClick)
                    }
                    g3_2.g(onClick as () -> Unit, null, false, null, null, null, TaskSingletons.buttonLabel, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // second must be a non-null String; null or any other type makes the cast throw before
            // callback runs.
            10 -> callback(ReportSubmitted(first as ReportReason, second as String))
            else -> ProfileScreen(callback, first as Composer, updateChangedFlags(1))
        }
    }
}
