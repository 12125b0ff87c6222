/*
 * Shows the sign-in code step. The typed digits, an invalid-code flag and a clock are local state,
 * and everything else comes from the view model's UI state. Typing is filtered to digits, and a
 * full-length code sends CodeEntered. The view model answers through busy, error, resent and
 * resendAt. Three effects keep the screen in step: a one-second clock for the resend cooldown,
 * initial focus, and clearing the field after an InvalidCode error.
 */
package code

import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import app.cashback.showTopBar
import app.data.query.BackClicked
import app.data.query.CodeEntered
import app.data.query.CodeViewModel
import app.data.query.ResendClicked
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import auth.AuthErrors
import auth.InvalidCode
import com.vffin.browsershell.R
import kotlinx.coroutines.delay

/**
 * The code-confirm destination: the code field (submitted once all digits are in), the failure
 * text, progress, and resend once the cooldown is over.
 */
@Composable
fun AuthCodeScreen(
    viewModel: CodeViewModel = hiltViewModel(),
) {
    // Recomposes on every new UI state; busy, error, length, email, resent and resendAt are all
    // read from it.
    val state by viewModel.uiStateFlow.collectAsState()
    // Saveable, so the typed digits and the invalid flag survive configuration changes.
    val code = rememberSaveable { mutableStateOf("") }
    val invalid = rememberSaveable { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Wall-clock time of the last tick; the countdown below is derived from it, so the resend
    // label only changes when this is written.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Ticks once a second until resend is allowed.
    LaunchedEffect(state.resendAt) {
        // Refreshed before the loop, so a new resendAt is compared with the current time and not
        // with a value left from an earlier cooldown.
        now.longValue = System.currentTimeMillis()
        while (now.longValue < state.resendAt) {
            delay(1000)
            now.longValue = System.currentTimeMillis()
        }
    }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // A wrong code empties the field, marks it and puts the focus back; other failures keep the
    // typed code.
    LaunchedEffect(state.error) {
        if (state.error?.reason == InvalidCode) {
            code.value = ""
            invalid.value = true
            focusRequester.requestFocus()
        }
    }
    showTopBar(
        title = stringResource(R.string.auth_code_title),
        onBack = { viewModel.onEvent(BackClicked) },
        actions = { Text(stringResource(R.string.auth_code_description, state.email), color = LocalAppColors.current.textSecondary) },
        content = {
            BasicTextField(
                value = code.value,
                onValueChange = { value ->
                    // Digits only, at most the code length; a full code not already being checked
                    // is submitted at once.
                    val digits = value.filter { it.isDigit() }.take(state.length)
                    code.value = digits
                    invalid.value = false
                    if (digits.length == state.length && !state.busy) {
                        // Focus leaves the field before the code is sent. The busy check keeps a
                        // second full entry from being submitted while one is in flight.
                        focusManager.clearFocus()
                        viewModel.onEvent(CodeEntered(digits))
                    }
                },
                modifier = Modifier.focusRequester(focusRequester).testTag("code"),
                enabled = !state.busy,
                textStyle = LocalTextStyles.current.headline.copy(color = LocalAppColors.current.textPrimary),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
            )
            val error = state.error
            if (error != null) {
                // A request error takes precedence, so after InvalidCode this message shows
                // instead of the local invalid text for as long as the state's error is non-null.
                Text(AuthErrors.errorMessage(error), color = LocalAppColors.current.error)
            } else if (invalid.value) {
                Text(stringResource(R.string.auth_code_invalid), color = LocalAppColors.current.error)
            }
            if (state.busy) CircularProgressIndicator()
            if (state.resent) Text(stringResource(R.string.auth_code_resent))
            val wait = ((state.resendAt - now.longValue + 999) / 1000).toInt()
            TextButton(onClick = { viewModel.onEvent(ResendClicked) }, enabled = !state.busy && wait <= 0) {
                // wait is the remaining time rounded up to whole seconds: 1500 ms left gives (1500
                // + 999) / 1000 = 2, and 1 ms gives 1. Any time at or past resendAt gives 0 or
                // less, which enables the button.
                Text(if (wait > 0) stringResource(R.string.auth_code_resend_in, wait) else stringResource(R.string.auth_code_resend))
            }
        },
    )
}
