/*
 * Shows a Material 3 alert dialog around one outlined text field whose value the caller owns. Each
 * keystroke goes out through onTextChange and comes back as the new text, so the field shows typed
 * text only when the caller stores it.
 */
package app.assistant.widgets

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.vffin.browsershell.R

/** Edits a question before it is sent again; save is offered only for non-blank text. */
@Composable
fun EditTextDialog(
    text: String,
    modifier: Modifier,
    onTextChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A tap outside the dialog, the back gesture and the cancel button all end in onDismiss, so
    // the caller cannot tell them apart.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        text = { OutlinedTextField(value = text, onValueChange = onTextChange, maxLines = 6) },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = text.isNotBlank()) { Text(stringResource(R.string.assistant_save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.assistant_cancel)) }
        },
    )
}
