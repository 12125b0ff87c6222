/*
 * Builds the profile screen in Jetpack Compose. ProfileScreen reads state from a Hilt-provided
 * ProfileViewModel. It turns the view model's one-off effects into a mail intent or a URL launch,
 * then passes the state and the view model's onEvent to ProfileContent. ProfileContent owns only
 * one piece of state, whether the delete confirmation is open. Every tap becomes a ProfileEvent
 * sent upward, and what appears on screen follows from ProfileUiState fields: name, identity,
 * delete button, progress, debug entry and message dialog. ProfileActionButton draws the
 * full-width outlined buttons used for sign-out and deletion.
 */
package profile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.vffin.browsershell.R
import app.assistant.ScreenContentLambda
import app.ui.ObserveAsEvents
import app.ui.shadow.Shadow
import app.ui.shadow.dropShadow
import components.ProfileMenuItem
import app.theme.AppTheme
import app.theme.LocalAppTypography

/**
 * Draws a full-width rounded button whose colors all come from the caller. When enabled is false,
 * clicks are ignored but the colors stay the same, so a caller that wants a disabled look must
 * pass different colors itself.
 */
@Composable
@JvmName("ProfileActionButton")
fun ProfileActionButton(
    title: String,
    contentColor: Color,
    containerColor: Color,
    borderColor: Color,
    action: () -> Unit,
    enabled: Boolean,
) {
    // Modifier order matters here. Clipping before background and clickable keeps the fill and the
    // press ripple inside the 8dp corners. Clickable comes before padding, so the padded area is
    // tappable too. Because heightIn comes before padding, the 48dp minimum includes 11dp on each
    // side, leaving at least 26dp (48 − 2 × 11) for the text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(containerColor)
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = action)
            .heightIn(min = 48.dp)
            .padding(11.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title,
            color = contentColor,
            style = LocalAppTypography.current.button,
        )
    }
}

/**
 * Takes the state to show and a sink for user actions. It never changes uiState itself, so every
 * visible change after a tap depends on the caller supplying a new ProfileUiState.
 */
@Composable
fun ProfileContent(
    uiState: ProfileUiState,
    onEvent: (ProfileEvent) -> Unit,
) {
    // True while sign-out or deletion is in progress. It drives only the back handler below; the
    // buttons repeat the same two checks inline.
    val busy = uiState.signingOut || uiState.deletingAccount

    // rememberSaveable keeps the confirmation open across configuration changes such as rotation.
    // The dialog's three exits are the only places that set it back to false.
    var showDeleteAccountDialog by rememberSaveable { mutableStateOf(false) }

    // Back navigation is swallowed while an account request is running
    BackHandler(enabled = busy) {}

    // Insets padding comes before verticalScroll, so the content scrolls inside the safe area
    // instead of under the system bars. The 8dp side padding belongs to the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 8.dp),
    ) {
        // Title and back button share one 48dp box. The title is centered across the full width
        // and the button is pinned to the start edge on top of it, so the title stays centered
        // whatever the button's size.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .height(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.profile_title),
                style = AppTheme.typography.title,
            )
            // Disabled while busy, matching the BackHandler, so neither the on-screen back nor the
            // system back can leave during a request.
            IconButton(
                onClick = { onEvent(ProfileEvent.Back) },
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(48.dp),
                enabled = !uiState.signingOut && !uiState.deletingAccount,
            ) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        }
        Spacer(Modifier.height(24.dp))
        // dropShadow is applied before background and before the inner 16dp padding, so the shadow
        // follows the rounded surface at the card's full size.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .dropShadow(
                    RoundedCornerShape(16.dp),
                    Shadow(radius = 1.dp, color = AppTheme.colors.shadow.copy(alpha = 0.16f)),
                )
                .background(AppTheme.colors.surface, RoundedCornerShape(16.dp))
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.avatar),
                contentDescription = null,
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape),
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The name line is left out entirely when null. The email line always appears and
                // falls back to a placeholder string.
                uiState.name?.let { value ->
                    Text(text = value, style = AppTheme.typography.subtitle)
                }

                Text(
                    text = uiState.email ?: stringResource(R.string.profile_email_missing),
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.typography.caption,
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // identity is passed as the format argument of a resource string, and the whole line is
        // absent when it is null.
        uiState.identity?.let { value ->
            Text(
                text = stringResource(R.string.profile_identity, value),
                modifier = Modifier.padding(16.dp),
            )
        }
        // Each menu row only reports its own distinct event; what happens next is decided by
        // whoever handles that event.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ProfileMenuItem(
                title = stringResource(R.string.notifications_title),
                modifier = Modifier
                    .background(AppTheme.colors.surface, RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp),
                textStyle = AppTheme.typography.body,
                minHeight = 48.dp,
                onClick = { onEvent(ProfileEvent.NotificationsTapped) },
            )
            ProfileMenuItem(
                title = stringResource(R.string.profile_privacy_policy),
                modifier = Modifier
                    .background(AppTheme.colors.surface, RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp),
                textStyle = AppTheme.typography.body,
                minHeight = 48.dp,
                onClick = { onEvent(ProfileEvent.PrivacyTapped) },
            )
            ProfileMenuItem(
                title = stringResource(R.string.profile_support),
                modifier = Modifier
                    .background(AppTheme.colors.surface, RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp),
                textStyle = AppTheme.typography.body,
                minHeight = 48.dp,
                onClick = { onEvent(ProfileEvent.SupportContact) },
            )
        }
        Spacer(modifier = Modifier.height(16.dp))

        // Sign-out is visible in every state and is disabled only while a request runs, which also
        // keeps SignOut from being sent twice.
        ProfileActionButton(
            title = stringResource(R.string.profile_sign_out),
            contentColor = AppTheme.colors.buttonText,
            containerColor = AppTheme.colors.button,
            borderColor = AppTheme.colors.buttonBorder,
            action = { onEvent(ProfileEvent.SignOut) },
            enabled = !uiState.signingOut && !uiState.deletingAccount,
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Deletion is offered only when the state allows it. Tapping the button opens a
        // confirmation (reported as shown, and as cancelled when closed without deleting); the
        // DeleteAccount event is sent only from that dialog's confirm button.
        if (uiState.canDeleteAccount) {
            // Disabled while busy, so a second deletion cannot be started while a request is
            // already running.
            ProfileActionButton(
                title = stringResource(R.string.profile_delete),
                contentColor = AppTheme.colors.dangerText,
                containerColor = AppTheme.colors.danger,
                borderColor = AppTheme.colors.dangerBorder,
                action = {
                    showDeleteAccountDialog = true
                    onEvent(ProfileEvent.DeleteDialogOpened)
                },
                enabled = !uiState.signingOut && !uiState.deletingAccount,
            )
        }

        // The spinner appears below the buttons only during deletion. Sign-out shows no progress
        // here, only disabled controls.
        if (uiState.deletingAccount) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(16.dp),
            )
        }

        // The debug entry (the components catalog) appears only when the state's debug flag is set.
        if (uiState.debug) {
            TextButton(
                onClick = { onEvent(ProfileEvent.ContactAgent) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
            ) {
                ScreenContentLambda(21).invoke(this, currentComposer, 0)
            }
        }
    }

    // The dialog sits outside the Column because AlertDialog opens its own window and takes no
    // space in the layout. Every exit clears the flag before sending its event, so the dialog is
    // already closing when the caller reacts.
    if (showDeleteAccountDialog) {
        AlertDialog(
            onDismissRequest = {
                showDeleteAccountDialog = false
                onEvent(ProfileEvent.DeleteCancelled)
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteAccountDialog = false
                        onEvent(ProfileEvent.DeleteConfirmed)
                    },
                ) {
                    ScreenContentLambda(22).invoke(this, currentComposer, 0)
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showDeleteAccountDialog = false
                    onEvent(ProfileEvent.DeleteCancelled)
                }) {
                    ScreenContentLambda(23).invoke(this, currentComposer, 0)
                }
            },
            title = { Text(text = stringResource(R.string.profile_delete)) },
            text = { Text(text = stringResource(R.string.profile_delete_message)) },
        )
    }

    // A non-null message is a string resource id and shows a blocking dialog, titled by
    // messageTitle, until DismissMessage clears it in state. Dismissing by tapping outside sends the
    // same event as OK.
    uiState.message?.let { messageRes ->
        AlertDialog(
            onDismissRequest = { onEvent(MessageShown.INSTANCE) },
            confirmButton = {
                TextButton(onClick = { onEvent(MessageShown.INSTANCE) }) {
                    ScreenContentLambda(24).invoke(this, currentComposer, 0)
                }
            },
            title = { Text(text = stringResource(uiState.messageTitle)) },
            text = { Text(text = stringResource(messageRes)) },
        )
    }
}


/**
 * Screen entry point that connects a Hilt view model to ProfileContent. The view model comes from
 * hiltViewModel(), so it outlives recomposition and configuration changes.
 */
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen whenever the view model publishes a new state. Effects
    // travel on a separate channel, so one-time actions are not replayed when the same state is
    // collected again.
    val uiState by viewModel.uiState.collectAsState()
    // Context and the UriHandler are read here during composition because the effect callback
    // below runs outside composition and cannot read composition locals itself.
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current

    // Effects are handled by kind. ComposeMail opens a mail composer for the given uri, OpenUrl
    // goes through the platform UriHandler, and any other effect is ignored here.
    ObserveAsEvents(viewModel.effects) { effect ->
        when (effect) {
            is ComposeMail -> try {
                // ACTION_SENDTO matches only apps that handle the uri's scheme, so if none is
                // installed, startActivity throws ActivityNotFoundException.
                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(effect.uri)))
            } catch (e: ActivityNotFoundException) {
                // No mail app: the screen says so instead of failing.
                viewModel.onEvent(ProfileEvent.MailAppMissing)
            }
            is OpenUrl -> uriHandler.openUri(effect.url)
            else -> Unit
        }
    }

    // Passing viewModel::onEvent sends every UI event through the same view model entry point, as
    // MailAppMissing above already does.
    ProfileContent(
        uiState = uiState,
        onEvent = viewModel::onEvent,
    )
}
