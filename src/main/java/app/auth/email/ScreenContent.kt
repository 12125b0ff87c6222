/*
 * Builds three pieces of Compose UI as lambdas that callers place into their own layouts: an
 * e-mail sign-in step, a footer under an assistant message, and a report bottom sheet. None of
 * them keeps state of its own. Each reads state passed in by the caller and sends changes back
 * through callbacks, events or caller-owned MutableState holders. The e-mail step decides whether
 * submitting is allowed from its busy flag plus a cooldown counter. The report sheet switches
 * between an input form and a confirmation view depending on whether a result is present. The
 * message footer copies text to the clipboard or hands it to a shared holder.
 */
package app.auth.email

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import assistant.AssistantSession
import app.assistant.ReportType
import app.assistant3.showSelectionBar
import app.bookmarks.reportFieldDecoration
import app.assistant3.ReportDialogUiState
import auth.AuthErrors
import app.ui.components.DialogButton
import app.ui.icons.ReportErrorIcon
import app.ui.icons.ReportSupportIcon
import app.theme.AppTheme
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import com.vffin.browsershell.R

// Content of the e-mail step inside AuthLayout.
internal fun emailStepContent(
    state: EmailUiState,
    onEvent: (EmailEvent) -> Unit,
    onSubmit: () -> Unit,
    focusRequester: FocusRequester,
    elapsedSeconds: IntState,
): @Composable ColumnScope.() -> Unit = {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // stringResource is composable, while the semantics block below is not a composable
        // context, so the description has to be resolved here and captured.
        val description = stringResource(R.string.auth_email_description)
        // Controlled field: it shows state.email and sends each edit as EmailChanged, so the text
        // only updates once the state owner feeds the new value back. The Done key calls onSubmit
        // straight away, and focusRequester lets the caller move focus into the field.
        BasicTextField(
            value = state.email,
            onValueChange = { onEvent(EmailChanged(it)) },
            modifier = Modifier
                .fillMaxWidth()
                .background(LocalAppColors.current.surface, RoundedCornerShape(16.dp))
                .border(
                    1.dp,
                    if (state.invalid) LocalAppColors.current.error else Color.Transparent,
                    RoundedCornerShape(16.dp),
                )
                .padding(16.dp)
                .focusRequester(focusRequester)
                .semantics { contentDescription = description },
            textStyle = LocalAppTypography.current.bodyLarge.copy(color = LocalAppColors.current.onSurface),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onSubmit() }),
            singleLine = true,
            decorationBox = { innerTextField -> FormFieldContent(0, state, innerTextField) },
        )
        // Shown together with the red border above, and both are driven by the same state.invalid
        // flag.
        if (state.invalid) {
            Text(
                stringResource(R.string.auth_email_invalid),
                color = LocalAppColors.current.error,
                style = LocalAppTypography.current.bodySmall,
            )
        }
    }
    PromoSection(state, onEvent)
    state.error?.let { error ->
        Text(AuthErrors.errorMessage(error), color = LocalAppColors.current.error)
    }
    if (state.busy) {
        // The spinner appears alongside the submit button. Because the button's enabled check
        // includes !state.busy, it cannot be pressed while the spinner shows. For example, with
        // cooldownSeconds 30 and 12 elapsed seconds, the button stays disabled unless
        // cooldownSkipped is true.
        CircularProgressIndicator()
    }
    Button(
        onClick = onSubmit,
        modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
        // Submitting is allowed once the cooldown has passed or was skipped.
        enabled = !state.busy &&
            (state.cooldownSkipped || elapsedSeconds.intValue >= state.cooldownSeconds),
        shape = RoundedCornerShape(8.dp),
    ) {
        // The label gets the same elapsedSeconds state as the enabled check, so it can follow the
        // cooldown as it counts up.
        EmailSubmitLabel(state, elapsedSeconds)
    }
    TextButton(
        onClick = { onEvent(BackClicked) },
        modifier = Modifier.heightIn(min = 48.dp),
    ) {
        // Back is reported as a BackClicked event through onEvent, not through a separate callback
        // like submit.
        EmailBackLabel()
    }
}

// Footer item shown below an assistant message.
internal fun messageFooterItem(
    message: AssistantSession,
    clipboard: ClipboardManager,
    text: String,
    onCopied: (String) -> Unit,
    reportedText: MutableState<String?>,
): @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // The duration is null while the session has no run. Copy writes the text to the
        // clipboard before notifying onCopied.
        showSelectionBar(
            message.run?.durationMs,
            onCopy = {
                clipboard.setText(AnnotatedString(text))
                onCopied(text)
            },
            onSelectAll = { reportedText.value = text },
        )
    }
}

// Content of the report bottom sheet.
internal fun reportSheetContent(
    state: ReportDialogUiState,
    onDismiss: () -> Unit,
    selectedType: MutableState<ReportType>,
    comment: MutableState<String>,
    onSend: (ReportType, String) -> Unit,
): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Copying state.result into a local val lets the compiler smart-cast it to non-null in the
        // else branch. Reading the flags once also keeps every control in one composition on the
        // same value.
        val result = state.result
        val isSending = state.sending
        // A null result shows the input form. A non-null result replaces the whole form with the
        // confirmation view.
        if (result == null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.assistant_dialog_report_title),
                    modifier = Modifier.weight(1f),
                    style = LocalAppTypography.current.titleMedium,
                )
                // Close is disabled while sending, like every other input in the form, so this
                // button cannot dismiss the sheet in the middle of a send.
                IconButton(onClick = onDismiss, enabled = !isSending) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // One selectable row is drawn for each ReportType entry, in declaration order.
                // ERROR gets the error icon and error label, and every other entry falls back to
                // the support icon and support label.
                ReportType.entries.forEach { type ->
                    val selected = selectedType.value == type
                    // Modifier order matters here. Clipping before background rounds the fill,
                    // clickable after clip keeps the press ripple inside the rounded shape, and
                    // padding last makes the padded area part of the touch target.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(
                                if (selected) {
                                    LocalAppColors.current.primaryContainer
                                } else {
                                    LocalAppColors.current.surface
                                },
                            )
                            .clickable(enabled = !isSending) { selectedType.value = type }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon tint and the row background both switch on the same selected
                        // flag, so the highlight and the icon color change together.
                        Icon(
                            if (type == ReportType.ERROR) ReportErrorIcon else ReportSupportIcon,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = if (selected) {
                                LocalAppColors.current.primary
                            } else {
                                LocalAppColors.current.onSurfaceVariant
                            },
                        )
                        Text(
                            stringResource(
                                if (type == ReportType.ERROR) {
                                    R.string.assistant_dialog_report_error
                                } else {
                                    R.string.assistant_dialog_report_support
                                },
                            ),
                            modifier = Modifier.weight(1f),
                            style = LocalAppTypography.current.bodyMedium,
                        )
                        // onClick is null, so the radio button takes no clicks of its own and the
                        // row's clickable handles selection. A row counts as selected only when
                        // selectedType.value equals that entry.
                        RadioButton(selected = selected, onClick = null, enabled = !isSending)
                    }
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    stringResource(R.string.assistant_dialog_report_comment),
                    color = AppTheme.colors.onSurfaceVariant,
                    style = AppTheme.typography.labelMedium,
                )
                // The comment lives in the caller's MutableState, so its text outlives
                // recompositions of this lambda. The field shows between 3 and 6 lines, and the
                // decoration is built from the same comment holder.
                BasicTextField(
                    value = comment.value,
                    onValueChange = { comment.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(AppTheme.colors.surfaceVariant)
                        .padding(12.dp),
                    enabled = !isSending,
                    textStyle = AppTheme.typography.bodyMedium.copy(color = AppTheme.colors.onSurface),
                    maxLines = 6,
                    minLines = 3,
                    cursorBrush = SolidColor(AppTheme.colors.primary),
                    decorationBox = reportFieldDecoration(comment),
                )
            }
            // The format arguments are literals passed in order; they are not read from state.
            Text(
                stringResource(R.string.assistant_dialog_report_build, "1.0.0", 1),
                color = AppTheme.colors.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
            // The failure text sits above the buttons while the form stays on screen. Send is
            // enabled again once sending is false, so the user can retry with the same selection
            // and comment.
            if (state.failed) {
                Text(
                    stringResource(R.string.assistant_dialog_report_failed),
                    color = AppTheme.colors.error,
                    style = AppTheme.typography.labelMedium,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Cancel calls the same onDismiss as the close icon and is likewise disabled while
                // sending.
                DialogButton(
                    text = stringResource(R.string.assistant_cancel),
                    modifier = Modifier.weight(1f),
                    enabled = !isSending,
                    containerColor = AppTheme.colors.surfaceVariant,
                    contentColor = AppTheme.colors.onSurface,
                    cornerRadius = 14.dp,
                    height = 50.dp,
                    onClick = onDismiss,
                )
                // The Box stacks the spinner over the send button. weight(1f) on both sides splits
                // the row evenly between cancel and send.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    // The click reads selectedType.value and comment.value at that moment, so the
                    // latest choice and text are sent. The label is blank while sending so the
                    // spinner is not drawn on top of text.
                    DialogButton(
                        text = if (isSending) "" else stringResource(R.string.assistant_dialog_report_send),
                        enabled = !isSending,
                        cornerRadius = 14.dp,
                        height = 50.dp,
                        onClick = { onSend(selectedType.value, comment.value) },
                    )
                    // The spinner is 20dp, drawn in the surface color and centered over the send
                    // button.
                    if (isSending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = AppTheme.colors.surface,
                            strokeWidth = 2.dp,
                        )
                    }
                }
            }
        } else {
            // When reportId is non-null, the heading uses the numbered string formatted with that
            // id. When it is null, it falls back to the plain sent message.
            Text(
                result.reportId?.let { stringResource(R.string.assistant_dialog_report_sent_number, it) }
                    ?: stringResource(R.string.assistant_dialog_report_sent),
                style = LocalAppTypography.current.titleMedium,
            )
            // result.emailSent picks which of the two follow-up messages appears under the
            // heading.
            Text(
                stringResource(
                    if (result.emailSent) {
                        R.string.assistant_dialog_report_email
                    } else {
                        R.string.assistant_dialog_report_received
                    },
                ),
                color = LocalAppColors.current.onSurfaceVariant,
                style = LocalAppTypography.current.bodySmall,
            )
            // Done simply calls onDismiss, the same callback that cancel and close use in the
            // form.
            DialogButton(
                text = stringResource(R.string.assistant_dialog_report_done),
                cornerRadius = 14.dp,
                height = 50.dp,
                onClick = onDismiss,
            )
        }
    }
}
