/*
 * Connects the notification settings view model to the system and draws the screen.
 * NotificationsScreen collects the view model's state and forwards the shown, resume and
 * prompt-answer events to it. It then carries out the one-shot requests from eventFlow by
 * launching the POST_NOTIFICATIONS prompt or the app's notification settings.
 * NotificationsSettingsContent only draws the UiState it is given and reports back presses and
 * button taps through onEvent.
 */
package notifications

import android.Manifest
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.notify.NotificationStatus
import app.theme.AppTheme
import app.ui.ObserveAsEvents
import com.vffin.browsershell.R

/**
 * The notification settings destination (NotificationsRoute): the permission status, and a button
 * that asks for the permission once and afterwards opens the system settings. [entryPoint] is
 * where the screen was opened from, logged with the view and the prompt's answer.
 */
@Composable
fun NotificationsScreen(
    entryPoint: String,
    viewModel: PermissionPromptViewModel = hiltViewModel(),
) {
    // Recomposes on every state change; while status is still null only the top bar is drawn.
    val uiState by viewModel.state.collectAsState()
    // Needed both to start the settings activity and to name this app's package in it.
    val context = LocalContext.current
    // The system prompt's answer is read back from the system, whatever was chosen.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        // The granted flag passed to this callback is ignored; the view model reads the status
        // again instead.
        viewModel.onEvent(PermissionResultReceived)
    }

    // Keyed on entryPoint, so the view is reported when the screen enters composition and again
    // only if entryPoint changes, not on every recomposition.
    LaunchedEffect(entryPoint) {
        viewModel.onEvent(ShownEvent(entryPoint))
    }
    // Coming back from the system settings may have changed the status.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // ON_RESUME also arrives on the first resume, so the status is read when the screen first
        // shows as well.
        viewModel.onEvent(RefreshRequested)
    }
    // Only the two request events are acted on; every other NotificationEvent reaching this flow
    // falls into the else branch and is dropped.
    ObserveAsEvents(viewModel.eventFlow) { event ->
        when (event) {
            RequestPermission -> permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            // Opens this app's own notification page; returning from it resumes the screen, which
            // triggers the refresh above.
            OpenSystemSettings -> context.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName),
            )
            else -> Unit
        }
    }

    // Passing the view model's onEvent directly means the content's taps reach the view model
    // without going through this function.
    NotificationsSettingsContent(uiState, viewModel::onEvent)
}

/**
 * The screen's content as app/util2/Icon.kt's NotificationsSettingsContent draws it (that file
 * stays out of the build): back goes out as [DismissClicked], the button as [ActionClicked].
 */
@Composable
private fun NotificationsSettingsContent(uiState: UiState, onEvent: (NotificationEvent) -> Unit) {
    val colors = AppTheme.colors
    val typography = AppTheme.typography
    // safeDrawing insets keep the content clear of the system bars and cutouts, and the 24dp
    // spacing separates the top bar, the status card and the button.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background, RectangleShape)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The title is centred across the full width, and the back button is aligned to the start
        // on top of it; the 48dp height matches the button's size.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .height(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = stringResource(R.string.notifications_title), style = typography.title, color = colors.text)
            IconButton(
                onClick = { onEvent(DismissClicked) },
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(48.dp),
            ) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = colors.text)
            }
        }
        // Copied to a local val so the null check smart-casts it for the when below.
        val status = uiState.status
        // Without a status only the top bar is shown.
        if (status != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.surface, RoundedCornerShape(16.dp))
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The when is an expression over the enum, so it must cover all three statuses,
                // and adding a status breaks compilation until it is handled.
                val statusText = when (status) {
                    NotificationStatus.ENABLED -> R.string.notifications_on
                    NotificationStatus.NOT_REQUESTED -> R.string.notifications_off
                    NotificationStatus.DENIED -> R.string.notifications_denied
                }
                Text(text = stringResource(statusText), style = typography.titleMedium)
                // For example DENIED shows the system-settings hint under the denied title, while
                // ENABLED and NOT_REQUESTED both show the benefit text.
                Text(
                    text = stringResource(
                        if (status == NotificationStatus.DENIED) R.string.notifications_system_settings_hint
                        else R.string.notifications_benefit
                    ),
                    color = colors.textSecondary,
                    style = typography.bodySmall,
                )
            }
            // Only NOT_REQUESTED offers to enable. ENABLED and DENIED both lead to settings, and
            // ENABLED gets the primary colors, a border and a 48dp height.
            val enabled = status == NotificationStatus.ENABLED
            // For example NOT_REQUESTED reads as enable, and DENIED or ENABLED reads as open
            // settings; either way the tap sends the same ActionClicked.
            val buttonText = stringResource(
                if (status == NotificationStatus.NOT_REQUESTED) R.string.notifications_enable
                else R.string.notifications_open_settings
            )
            // For example DENIED draws a 56dp button with a text-coloured container,
            // surface-coloured content and no border.
            Button(
                onClick = { onEvent(ActionClicked) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height((if (enabled) 48 else 56).dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (enabled) colors.primary else colors.text,
                    contentColor = if (enabled) colors.text else colors.surface,
                ),
                border = if (enabled) BorderStroke(1.dp, colors.outline) else null,
            ) {
                Text(text = buttonText)
            }
        }
    }
}
