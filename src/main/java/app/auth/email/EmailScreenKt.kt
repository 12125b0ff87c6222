/*
 * Builds the email step of sign-in with Compose. EmailRoute gets an EmailViewModel from Hilt,
 * collects its state, passes that state and the view model's onEvent into EmailScreen, and opens
 * each URL the view model emits. EmailScreen requests focus when it first appears, keeps a clock
 * that ticks toward uiState.resendAt, clears focus before sending SubmitClicked, and lays out the
 * form inside showTopBar. PromoSection draws the promo-code toggle, field and apply button, then
 * shows what matches promoPhase. PromoStatusMessage turns a PromoFailure into error text and
 * counts down the seconds for a rate-limited failure.
 */
package app.auth.email

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.assistant.ScreenContentLambda
import app.cashback.showTopBar
import app.signup.OfflineFailure
import app.signup.PromoCodeFailure
import app.signup.PromoCodeReason
import app.signup.PromoFailure
import app.signup.RateLimitedFailure
import app.signup.ServerFailure
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import com.vffin.browsershell.R
import kotlinx.coroutines.delay
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun EmailScreen(
    uiState: EmailUiState,
    onEvent: (EmailEvent) -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val now =
        remember {
            mutableLongStateOf(System.currentTimeMillis())
        }
    // Refresh the clock when the screen comes back to the foreground
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        now.longValue = System.currentTimeMillis()
    }
    // Tick the clock once a second until the retry moment has passed
    LaunchedEffect(uiState.resendAt) {
        val retryAt = uiState.resendAt
        now.longValue = System.currentTimeMillis()
        // The loop stops on the first tick at or past retryAt, and if resendAt is already past it
        // stops before any delay. A new resendAt value cancels this loop and starts a fresh one.
        while (now.longValue < retryAt) {
            delay(1000)
            now.longValue = System.currentTimeMillis()
        }
    }
    // Keyed on Unit, so focus is requested once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Focus is cleared before submitting, which hides the keyboard on both the keyboard action and
    // any other submit path.
    // The form's cooldown count; the state sets no cooldown, so the submit button waits on none.
    val elapsedSeconds = remember { mutableIntStateOf(0) }
    val onSubmit: () -> Unit = {
        focusManager.clearFocus()
        onEvent(SubmitClicked)
    }
    // Back sends BackClicked, and no top bar actions are passed.
    showTopBar(
        title = stringResource(id = R.string.auth_email_title),
        onBack = { onEvent(BackClicked) },
        actions = {},
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The form: the field with its invalid note, the promo section, the request's error,
                // the spinner and the submit button (the first commit's emailStepContent).
                emailStepContent(uiState, onEvent, onSubmit, focusRequester, elapsedSeconds)(this)
                // The consent line opens the privacy policy.
                TextButton(onClick = { onEvent(PrivacyClicked) }) { ScreenContentLambda(5).invoke(this, currentComposer, 0) }
            }
        },
    )
}

@Composable
fun EmailRoute(
    viewModel: EmailViewModel = hiltViewModel(),
) {
    // collectAsState without an initial value needs a StateFlow, and each new state recomposes
    // EmailScreen.
    val uiState by viewModel.state.collectAsState()
    val uriHandler = LocalUriHandler.current
    // Keyed on the view model, so collection runs once for each view model instance and stops when
    // the route leaves composition. Each emitted string is handed to the URI handler as a URI.
    LaunchedEffect(viewModel) { viewModel.events.collect { url -> uriHandler.openUri(url) } }
    EmailScreen(
        uiState = uiState,
        onEvent = viewModel::onEvent
    )
}

@Composable
fun PromoSection(
    uiState: EmailUiState,
    onEvent: (EmailEvent) -> Unit,
) {
    val phase = uiState.promoPhase
    // The same 8.dp sets both spacings and the field's corner radius.
    val small =
        8.dp
    Column(
        verticalArrangement = Arrangement.spacedBy(small),
        horizontalAlignment = Alignment.Start,
    ) {
        // The toggle only sends PromoToggled, and whether the section is open comes back through
        // uiState.promoExpanded.
        TextButton(
            onClick = { onEvent(PromoToggled) },
            content = { TextButtonContent(uiState) }
        )
        if (uiState.promoExpanded) {
            Text(
                text = stringResource(id = R.string.auth_promo_condition),
                color = LocalAppColors.current.secondaryText,
                style = LocalTextStyles.current.caption,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(small),
                verticalAlignment = Alignment.Top,
            ) {
                val promoText = uiState.promoText
                // The field is controlled: its text always comes from uiState.promoText, and each
                // edit is sent as PromoChanged. Typed text shows only after the state returns with
                // the new value.
                BasicTextField(
                    value = promoText,
                    onValueChange = {
                        onEvent(
                            PromoChanged(it)
                        )
                    },
                    modifier =
                        Modifier
                            .weight(1f)
                            .background(LocalAppColors.current.surfaceVariant, RoundedCornerShape(small))
                            .padding(12.dp),
                    textStyle =
                        LocalTextStyles.current.body.copy(
                            color = LocalAppColors.current.textPrimary,
                        ),
                    singleLine = true,
                    decorationBox = { innerTextField -> FormFieldContent(2, uiState, innerTextField) },
                )
                // This value drives enabled, and the button is drawn either way. For example,
                // empty text gives disabled, and "ABC" while PromoPhaseChecking also gives
                // disabled, so a second apply can't be sent during a check.
                val shouldShowPromoButton = uiState.promoText.isNotEmpty() && phase !is PromoPhaseChecking
                TextButton(
                    onClick = { onEvent(PromoApplied) },
                    enabled = shouldShowPromoButton,
                ) {
                    ScreenContentLambda(6).invoke(this, currentComposer, 0)
                }
            }
            // Idle and Hidden add nothing below the row, and Checking shows a spinner.
            when (phase) {
                PromoPhaseIdle, PromoPhaseHidden -> {}

                PromoPhaseChecking -> {
                    CircularProgressIndicator()
                }

                is CheckValid -> {
                    // The quote's amount is formatted with toPlainString and put into the success
                    // string.
                    Text(
                        text = stringResource(id = R.string.auth_promo_success, phase.quote.amount.toPlainString()),
                        color = LocalAppColors.current.success,
                        style = LocalTextStyles.current.bodySmall,
                    )
                }

                is CheckFailed -> {
                    PromoStatusMessage(phase.failure)
                }
            }
        }
    }
}

@Composable
fun PromoStatusMessage(
    failure: PromoFailure,
) {
    val now =
        remember {
            mutableLongStateOf(System.currentTimeMillis())
        }
    // Only a RateLimitedFailure carries a retry time, so resendAt is null for every other failure.
    val resendAt =
        (failure as? RateLimitedFailure)?.resendAt
    // Tick the clock once a second so the countdown stays current
    LaunchedEffect(resendAt) {
        // With no retry time there is nothing to count down, so the effect ends without ticking.
        if (resendAt == null) return@LaunchedEffect
        now.longValue = System.currentTimeMillis()
        while (now.longValue < resendAt) {
            delay(1000)
            now.longValue = System.currentTimeMillis()
        }
    }
    // The when has no else branch, so as an expression it must cover every PromoFailure type.
    val text =
        when (failure) {
            is PromoCodeFailure -> {
                when (failure.reason) {
                    PromoCodeReason.NotFound -> stringResource(R.string.auth_promo_not_found)
                    PromoCodeReason.Expired -> stringResource(R.string.auth_promo_expired)
                    PromoCodeReason.NotStarted -> stringResource(R.string.auth_promo_not_started)
                    PromoCodeReason.Exhausted ->
                        stringResource(R.string.auth_promo_exhausted)
                }
            }

            is RateLimitedFailure -> {
                // The seconds left are rounded up. For example, 1500 ms left gives (1500 + 999) /
                // 1000 = 2, and 1 ms left gives 1. The check on now means 0 is never shown. Once
                // the time passes, the text falls back to the message without a timer.
                if (resendAt != null && now.longValue < resendAt) {
                    stringResource(
                        R.string.auth_promo_rate_limited_timer,
                        ((resendAt - now.longValue + 999) / 1000).toInt(),
                    )
                } else {
                    stringResource(R.string.auth_promo_rate_limited)
                }
            }

            OfflineFailure -> {
                stringResource(R.string.auth_promo_offline)
            }

            ServerFailure -> {
                stringResource(R.string.auth_promo_server)
            }
        }
    Text(
        text = text,
        color = LocalAppColors.current.error,
        style = LocalTextStyles.current.bodySmall,
    )
}
