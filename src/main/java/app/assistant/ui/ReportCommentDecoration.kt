/*
 * Stacks the hint and the inner text field in one Box, so the hint sits where typed text starts.
 */
package app.assistant.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import app.theme.AppTheme
import com.vffin.browsershell.R

/**
 * Decoration box of the report comment field: a hint while the comment is empty.
 */
@Composable
fun ReportCommentDecoration(comment: MutableState<String>, innerTextField: @Composable () -> Unit) {
    Box {
        // Reads the shared comment state, so the hint returns as soon as the comment is cleared,
        // and a single space is enough to hide it.
        if (comment.value.isEmpty()) {
            Text(
                stringResource(R.string.assistant_dialog_report_comment_hint),
                color = AppTheme.colors.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
        }
        // Placed after the hint so the field draws on top and keeps focus and touch. It runs
        // whether or not the comment is empty.
        innerTextField()
    }
}
