/*
 * Draws the code-entry step of sign-in as an object that can be passed to any slot expecting a
 * one-argument composable. It reads the CodeUiState snapshot for length, busy, error, resent flag
 * and resendAt threshold. The code text, the emailState flag and the countdown live in state
 * holders owned by the caller. Edits go through DispatchLambda with kind 2, and the button runs
 * onVerify through ActionLambda with kind 8. focusRequester is attached to the field, so any
 * requestFocus on it must come after this has been composed.
 */
package app.data.query

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.theme.ColorTheme
import app.theme.TextStyleFactory
import app.ui.actions.ActionLambda
import app.ui.content.ButtonContentLambda
import app.ui2.DispatchLambda
import app.ui.semantics.SemanticsLambda
import auth.AuthErrors
import com.vffin.browsershell.R

/** Body of the auth layout for entering the received code: the code field with its
 *  invalid-code message, then any failure, progress, the resent notice and the submit button. */
class AuthCodeLayout(
    val state: CodeUiState,
    val onVerify: (Any?) -> Any?,
    val focusRequester: FocusRequester,
    val codeState: MutableState<String>,
    val emailState: MutableState<Boolean>,
    val resendCountdown: MutableIntState,
) : @Composable (Any?) -> Unit {

    /**
     * Only the field and its message sit in the Column; the error, spinner, notice and button are
     * emitted straight into the caller's layout, so their placement depends on the parent this is
     * composed in.
     */
    @Composable
    override fun invoke(scope: Any?) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Resolved here because stringResource is composable and cannot be called inside the
            // semantics block below.
            val description = stringResource(R.string.auth_code_description)
            val digits = state.length
            val busy = state.busy
            // Taken from state.length rather than from the text in codeState. For example, a
            // length of 7 gives true and 6 gives false.
            val tooLong = digits > 6
            // Disabled while busy so the code cannot be edited during verification, which also
            // shows the spinner and locks the button.
            BasicTextField(
                value = codeState.value,
                onValueChange = DispatchLambda(state, codeState, emailState, 2),
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .focusRequester(focusRequester)
                    .semantics { contentDescription = description },
                enabled = !busy,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                decorationBox = CodeFieldDecoration(0, state, codeState, emailState, tooLong),
            )
            // The same flag is handed to DispatchLambda and CodeFieldDecoration, so the message
            // appears on the next recomposition after anything sets it.
            if (emailState.value) {
                Text(
                    stringResource(R.string.auth_code_invalid),
                    color = ColorTheme.colorPalette.current.error,
                    style = TextStyleFactory.localTextStyles.current.errorMessage
                )
            }
        }
        // Copied to a local so the compiler can smart-cast it to non-null for errorMessage.
        val error = state.error
        if (error != null) {
            Text(AuthErrors.errorMessage(error), color = ColorTheme.colorPalette.current.error)
        }
        if (state.busy) CircularProgressIndicator()
        if (state.isResent) {
            Text(
                stringResource(R.string.auth_code_resent),
                modifier = Modifier.semantics(mergeDescendants = false, properties = SemanticsLambda(23))
            )
        }
        // Submitting waits until the countdown has reached the state's threshold.
        val locked = state.busy || resendCountdown.intValue < state.resendAt
        // Example: with resendAt 30 and a countdown of 12 the button stays disabled, and it
        // unlocks at 30 unless busy is set.
        Button(
            onClick = ActionLambda(onVerify, 8),
            enabled = !locked,
            content = ButtonContentLambda(1, state, resendCountdown)
        )
    }
}
