/*
 * Shows the report dialog: one radio row per reason, a comment field and a send or retry button.
 * The chosen reason and the comment live in local saveable state until confirm hands both to
 * onConfirm. The sending and failed flags come only from the state passed in.
 */
package app.assistant.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.assistant3.ReportDialogUiState
import assistant.ReportReason
import com.vffin.browsershell.R

/**
 * Reports the dialog: a reason and an optional comment. Sending is offered while no report is
 * on its way; a failed send can be tried again.
 */
@Composable
fun AssistantDialog(
    state: ReportDialogUiState,
    onConfirm: (ReportReason, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts at WRONG_ANSWER and survives configuration changes through rememberSaveable, which
    // can save an enum because Java enums are Serializable.
    val reason = rememberSaveable { mutableStateOf(ReportReason.WRONG_ANSWER) }
    val comment = rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.assistant_report_title)) },
        text = {
            Column {
                // Rows follow the enum's declaration order. The row and its radio button set the
                // same value, so a tap anywhere on the row selects that reason.
                ReportReason.entries.forEach { entry ->
                    Row(
                        Modifier.selectable(selected = reason.value == entry, onClick = { reason.value = entry }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = reason.value == entry, onClick = { reason.value = entry })
                        Text(stringResource(reasonText(entry)))
                    }
                }
                // Limits the field to four visible lines, not the comment's length. An empty
                // comment is still sent on confirm.
                OutlinedTextField(value = comment.value, onValueChange = { comment.value = it }, maxLines = 4)
                if (state.failed) Text(stringResource(R.string.assistant_report_failed))
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(reason.value, comment.value) }, enabled = !state.sending) {
                // While state.failed, only the label changes to retry. The same onClick sends the
                // current reason and comment again.
                Text(stringResource(if (state.failed) R.string.assistant_retry else R.string.assistant_report_send))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.assistant_cancel)) } },
    )
}

/**
 * The when must cover every ReportReason to return an Int, so adding a reason will not compile
 * until it gets a string here.
 */
private fun reasonText(reason: ReportReason): Int = when (reason) {
    ReportReason.WRONG_ANSWER -> R.string.assistant_report_wrong_answer
    ReportReason.BAD_PRODUCTS -> R.string.assistant_report_bad_products
    ReportReason.BROKEN_LINKS -> R.string.assistant_report_broken_links
    ReportReason.OFFENSIVE -> R.string.assistant_report_offensive
    ReportReason.OTHER -> R.string.assistant_report_other
}
