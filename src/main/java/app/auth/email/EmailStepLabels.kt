package app.auth.email

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.ui.res.stringResource
import com.vffin.browsershell.R

/**
 * Label of the e-mail step's submit button: the seconds left while the resend cooldown runs,
 * otherwise the plain label.
 */
@Composable
fun EmailSubmitLabel(state: EmailUiState, elapsedSeconds: IntState) {
    val left = state.cooldownSeconds - elapsedSeconds.intValue
    if (!state.cooldownSkipped && left > 0) {
        Text(stringResource(R.string.auth_email_submit_timer, left))
    } else {
        Text(stringResource(R.string.auth_email_submit))
    }
}

/** Label of the e-mail step's back button. */
@Composable
fun EmailBackLabel() {
    Text(stringResource(R.string.auth_email_back))
}
