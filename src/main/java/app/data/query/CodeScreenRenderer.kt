/*
 * A composable content lambda whose kind selects one of two layouts. Kind 0 hides the given text
 * field under a row of CodeDigit cells. It reads the code and the error flag from MutableStates,
 * so the cells recompose when either changes. Any other kind lays out an account item inside the
 * BoxWithConstraintsScope it receives. In that layout, showBorder chooses between a framed compact
 * row and a plain row. In kind 0, showBorder also tightens the spacing between cells.
 */
package app.data.query

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import app.account.AccountItem
import app.account.AccountListModel
import app.account.ui.AccountItemAction
import app.account.ui.AccountRow
import app.account.ui.CompactAccountRow
import app.theme.LocalAppColors
import app.ui.CodeDigit

class CodeScreenRenderer(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val showBorder: Boolean,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(slot: Any) {
        when (kind) {
            0 -> {
                val inner = slot as @Composable () -> Unit
                val state = first as CodeUiState
                val code = second as MutableState<String>
                val isError = third as MutableState<Boolean>
                Box {
                    // The real text field stays focusable but is practically invisible behind the digit cells
                    Box(Modifier.size(190.dp, 46.dp).alpha(0.01f)) {
                        inner()
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(if (showBorder) 4.dp else 10.dp)) {
                        // The cell count follows state.length, not the typed length, so empty
                        // cells stand for missing digits and characters beyond the length are not
                        // drawn.
                        for (index in 0 until state.length) {
                            // The first cell past the typed text shows "|" as a cursor. For
                            // example, with length 4 and code "12" the cells read "1", "2", "|",
                            // "".
                            val digit = code.value.getOrNull(index)?.toString()
                                ?: if (index == code.value.length) "|" else ""
                            CodeDigit(digit, isError.value, showBorder)
                        }
                    }
                }
            }
            else -> {
                val scope = slot as BoxWithConstraintsScope
                val item = first as AccountItem
                val model = second as AccountListModel
                val onEvent = third as (Any?) -> Unit
                val shape = RoundedCornerShape(
                    topStart = 24.dp,
                    topEnd = 24.dp,
                    bottomEnd = 8.dp,
                    bottomStart = 24.dp,
                )
                // maxHeight comes from the surrounding constraints. When framed, the column is
                // capped 56.dp below it, so 600.dp becomes 544.dp.
                val maxHeight = scope.maxHeight
                val sizeModifier = Modifier.heightIn(max = if (showBorder) maxHeight - 56.dp else maxHeight)
                // The background and the 1.dp border share one shape, so both follow the same
                // corners, with the smaller 8.dp corner at bottomEnd.
                val frame = if (showBorder) {
                    Modifier
                        .background(LocalAppColors.current.surface, shape)
                        .border(1.dp, LocalAppColors.current.outline, shape)
                } else {
                    Modifier
                }
                // The height cap comes first, then the frame, then the padding, so the padding
                // sits inside the border.
                Column(
                    sizeModifier.then(frame).padding(
                        horizontal = if (showBorder) 16.dp else 0.dp,
                        vertical = if (showBorder) 8.dp else 0.dp,
                    )
                ) {
                    if (showBorder) {
                        CompactAccountRow(
                            item.title,
                            null,
                            remember(model, item, onEvent) { AccountItemAction(model, item, onEvent, 0) },
                        )
                    } else {
                        AccountRow(
                            item.title,
                            onClick = remember(model, item, onEvent) { AccountItemAction(model, item, onEvent, 1) },
                        )
                    }
                }
            }
        }
    }
}
