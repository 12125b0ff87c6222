/*
 * Draws one collapsible report section in Compose as a hand-built composable lambda. A mode-0
 * instance runs inside a column: it remembers a click action built on the shared expanded state
 * and emits a TextButton. The button's label is a new mode-1 instance built from the same section
 * and state. Both modes read expanded.value, so a change to it recomposes the arrow and the list
 * of lines together.
 */
package app.assistant

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import app.core.composeWith
import app.lambdas.StateAction
import app.theme.LocalTextStyles
import assistant.ReportDetail

/**
 * Content of an expandable section.
 * Mode 0 draws the toggle button and, while expanded, one text per line of the section;
 * mode 1 draws the button's label: the section title followed by an expand/collapse arrow.
 */
internal class ExpandableSectionContent : Function3<Any?, Any?, Any?, Any?> {

    val mode: Int
    val section: ReportDetail
    val expanded: MutableState<Boolean>

    /**
     * The argument order alone picks the mode: (section, expanded) gives mode 1, the button label.
     */
    constructor(section: ReportDetail, expanded: MutableState<Boolean>) {
        mode = 1
        this.section = section
        this.expanded = expanded
    }

    /**
     * (expanded, section) gives mode 0, so swapping the arguments at a call site changes what is
     * drawn.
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
                // The body is skipped only when the masked flags equal 16 and the composer is
                // skipping. For example, flags 0x10 give 16 and may skip, while 0x11 give 17 and
                // always compose.
                if ((flags and 0x11) != 16 || !composer.skipping) {
                    // Remembered toggle action, recreated when the expanded state changes
                    val expandedChanged = composer.changed(expanded)
                    // On first composition this returns Composer.Empty, which forces the action to
                    // be built.
                    var action = composer.rememberedValue()
                    if (expandedChanged || action === Composer.Empty) {
                        action = StateAction(expanded, 1)
                        composer.updateRememberedValue(action)
                    }
                    composeWith(composer, 0) {
                    TextButton(
                        action as () -> Unit,
                        content = { ExpandableSectionContent(section, expanded).invoke(this, currentComposer, 0) },
                    )
                    // Reading the state here ties the line list to recomposition; an empty lines
                    // list draws nothing below the button.
                    if (expanded.value) {
                        for (line in section.lines) {
                            Text(
                                line,
                                style = LocalTextStyles.current.textStyle25,
                            )
                        }
                    }
                    }
                } else {
                    // When skipped, the output from the previous composition stays in place.
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                scope as RowScope
                val composer = composerArg as Composer
                val flags = flagsArg as Int
                if ((flags and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) {
                    Text(
                        section.title + " " + (if (expanded.value) "\u2303" else "\u2304"),
                        style = LocalTextStyles.current.textStyle14,
                    )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Function3 requires a return value; callers ignore it.
        return Unit
    }
}
