package app.assistant

import app.lambdas.StateAction
import app.theme.TextStyleFactory
import app.theme.TextStyles
import assistant.ReportDetail
import compose.ui.Text
import compose.ui.TextButton
import h1.rememberComposableLambda
import qb.Action
import qb.ContentSlot
import w.ColumnScope
import w.RowScope
import z0.Composer
import z0.MutableState

/**
 * Content of an expandable section.
 * Mode 0 draws the toggle button and, while expanded, one text per line of the section;
 * mode 1 draws the button's label: the section title followed by an expand/collapse arrow.
 */
class ExpandableSectionContent : ContentSlot {

    val mode: Int
    val section: ReportDetail
    val expanded: MutableState<Boolean>

    constructor(section: ReportDetail, expanded: MutableState<Boolean>) {
        mode = 1
        this.section = section
        this.expanded = expanded
    }

    /**
     * Argument order alone selects the mode: expanded state first gives mode 0 (button plus
     * lines), section first gives mode 1 (label).
     */
    constructor(expanded: MutableState<Boolean>, section: ReportDetail) {
        mode = 0
        this.expanded = expanded
        this.section = section
    }

    override fun invoke(scope: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        when (mode) {
            0 -> {
                scope as ColumnScope
                val composer = composerArg as Composer
                val flags = flagsArg as Int
                // Skips the body only when bit 0 is clear and bits 0x11 equal 16; otherwise the
                // content is recomposed.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // Remembered toggle action, recreated when the expanded state changes
                    val expandedChanged = composer.changed(expanded)
                    var action = composer.rememberedValue()
                    // Without the changed check, a new expanded state would keep toggling the
                    // action built for the old one.
                    if (expandedChanged || action === Composer.Empty) {
                        action = StateAction(expanded, 1)
                        composer.updateRememberedValue(action)
                    }
                    TextButton(
                        action as Action, null, false, null, null, null,
                        rememberComposableLambda(-657097742, ExpandableSectionContent(section, expanded), composer),
                        composer, 805306368, 510
                    )
                    if (expanded.value) {
                        // Each branch opens its own replace group with a distinct key, and the
                        // single end below closes whichever was opened; removing either start
                        // would unbalance the groups.
                        composer.startReplaceGroup(-936760344)
                        // An empty line list draws nothing below the button.
                        for (line in section.lines) {
                            Text(
                                line, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                                (composer.consume(TextStyleFactory.textCache) as TextStyles).textStyle25,
                                composer, 0, 0, 131070
                            )
                        }
                    } else {
                        composer.startReplaceGroup(-950750675)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                scope as RowScope
                val composer = composerArg as Composer
                val flags = flagsArg as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    Text(
                        section.title + " " + (if (expanded.value) "\u2303" else "\u2304"),
                        null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.consume(TextStyleFactory.textCache) as TextStyles).textStyle14,
                        composer, 0, 0, 131070
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Both modes return Unit; any mode other than 0 falls into the label branch.
        return Unit
    }
}
