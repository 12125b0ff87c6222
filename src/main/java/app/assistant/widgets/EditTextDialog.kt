package app.assistant.widgets

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.assistant.ButtonLabelContent
import com.vffin.browsershell.R

/** The stop dialog of a running answer: its text is the correction asked after the stop (none when blank). */
@Composable
fun EditTextDialog(
    text: String,
    modifier: Modifier,
    onTextChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        text = { OutlinedTextField(value = text, onValueChange = onTextChange, maxLines = 6) },
        confirmButton = {
            TextButton(onClick = onConfirm) { ButtonLabelContent(text, 4).invoke(null) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.assistant_cancel)) }
        },
    )
}
