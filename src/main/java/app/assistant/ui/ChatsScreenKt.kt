/*
 * Renders the assistant's chat history screen. ChatsScreen collects the view model's state and
 * hands it, with the view model's event handler, to ChatsContent. ChatsContent filters chats by a
 * search query, draws each one with ChatItemRow, and shows rename and delete dialogs. All
 * screen-local state lives in rememberSaveable holders in ChatsContent: the query, the chat whose
 * menu is open, the pending delete or rename id, and the edited title. ChatItemRow holds no state
 * and reports menu, rename and delete actions through callbacks. Choosing a menu action closes the
 * menu and then sets a pending id, which makes the matching dialog appear; confirming sends the
 * event and then clears the id.
 */
package app.assistant.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.vffin.browsershell.R
import app.ui.shadow.softShadow
import app.bookmarks.chatSearchDecoration
import app.bookmarks.historyEmptyMessage
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import assistant.Chat
import app.assistant4.AppIconButton
import app.assistant4.AssistantLogo
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Stateless apart from its saveable UI state, so it can be driven by any ChatsUiState and event
 * sink. Every user action leaves through onEvent except opening menus and dialogs, which stay
 * local.
 */
@Composable
internal fun ChatsContent(uiState: ChatsUiState, onEvent: (ChatAction) -> Unit) {
    // Raw query text, kept untrimmed so the field shows exactly what was typed; rememberSaveable
    // keeps it across configuration changes.
    val search = rememberSaveable { mutableStateOf("") }
    // Chat whose overflow menu is open
    val menuChatId = rememberSaveable { mutableStateOf<String?>(null) }
    // Chat awaiting delete confirmation
    val deleteChatId = rememberSaveable { mutableStateOf<String?>(null) }
    // Chat being renamed and the edited title
    val renameChatId = rememberSaveable { mutableStateOf<String?>(null) }
    // Filled from the chat's current title when rename is chosen, so the dialog opens with the old
    // title ready to edit.
    val renameText = rememberSaveable { mutableStateOf("") }
    // Recomputed on every recomposition with a trimmed, case-insensitive substring match. A blank
    // query matches every chat, because any title contains the empty string. For example, " rec "
    // matches "Old Recipes".
    val filteredChats = uiState.chats.filter {
        it.title.contains(search.value.trim(), ignoreCase = true)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
    ) {
        // Fixed 64dp header: the back button is pinned top-start and the logo top-center, so the
        // logo stays centered whatever the button's width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 12.dp)
                .height(64.dp)
        ) {
            AppIconButton(
                onClick = { onEvent(Back) },
                modifier = Modifier.align(Alignment.TopStart),
            ) {
                Icon(painter = painterResource(R.drawable.arrow_back), contentDescription = null)
            }
            AssistantLogo(modifier = Modifier.align(Alignment.TopCenter))
        }
        Text(
            text = stringResource(R.string.assistant_history),
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleLarge,
        )
        Button(
            onClick = { onEvent(StartNewChat) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(56.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            ),
        ) {
            Text(text = stringResource(R.string.assistant_new_chat))
        }
        // weight(1f) makes the list take only the space left between the new-chat button and the
        // search bar, which keeps the search bar at the bottom.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Rows have no explicit keys; each row's lambdas capture its own chat. Because
            // menuChatId holds a single id, at most one menu is open, and opening another row's
            // menu replaces it. The rename and delete callbacks clear the menu first, so a menu
            // and a dialog are never shown together.
            items(filteredChats) { chat ->
                ChatItemRow(
                    chat = chat,
                    menuExpanded = menuChatId.value == chat.id,
                    onClick = { onEvent(ChatClicked(chat)) },
                    onMenuExpandedChange = { expanded ->
                        menuChatId.value = if (expanded) chat.id else null
                    },
                    onRename = {
                        menuChatId.value = null
                        renameText.value = chat.title
                        renameChatId.value = chat.id
                    },
                    onDelete = {
                        menuChatId.value = null
                        deleteChatId.value = chat.id
                    },
                )
            }
            // Nothing saved, or nothing matching the search.
            if (filteredChats.isEmpty()) item(content = historyEmptyMessage(search))
        }
        // Pill-shaped search bar; the shadow is applied before the background so it is drawn
        // around the rounded shape.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .softShadow()
                .background(MaterialTheme.colorScheme.background, CircleShape)
                .height(56.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.magnifier),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onBackground,
            )
            // weight(1f) lets the field fill the row after the icon; the decoration is built from
            // the same search state the field edits.
            BasicTextField(
                value = search.value,
                onValueChange = { search.value = it },
                modifier = Modifier.weight(1f),
                textStyle = MaterialTheme.typography.bodyLarge,
                singleLine = true,
                decorationBox = chatSearchDecoration(search),
            )
        }
    }

    // Read into a local so the confirm lambda sends the id it was composed with, even though the
    // state is cleared right after.
    val deleteId = deleteChatId.value
    if (deleteId != null) {
        // Tapping outside, pressing back or cancelling only clears the pending id and sends no
        // event. Confirming sends DeleteConfirmed before clearing.
        AlertDialog(
            onDismissRequest = { deleteChatId.value = null },
            confirmButton = {
                TextButton(onClick = {
                    onEvent(DeleteConfirmed(deleteId))
                    deleteChatId.value = null
                }) {
                    Text(text = stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteChatId.value = null }) {
                    Text(text = stringResource(android.R.string.cancel))
                }
            },
            title = { Text(text = stringResource(R.string.assistant_delete_chat_title)) },
            text = { Text(text = stringResource(R.string.assistant_delete_chat_message)) },
        )
    }

    // Same pattern as the delete dialog: the dialog is visible exactly while a rename id is
    // pending.
    val renameId = renameChatId.value
    if (renameId != null) {
        AlertDialog(
            onDismissRequest = { renameChatId.value = null },
            confirmButton = {
                TextButton(onClick = {
                    onEvent(RenameConfirmed(renameId, renameText.value))
                    renameChatId.value = null
                }) {
                    Text(text = stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { renameChatId.value = null }) {
                    Text(text = stringResource(android.R.string.cancel))
                }
            },
            title = { Text(text = stringResource(R.string.assistant_rename_chat_title)) },
            text = {
                OutlinedTextField(
                    value = renameText.value,
                    onValueChange = { renameText.value = it },
                    singleLine = true,
                )
            },
        )
    }
}

/**
 * Gets the view model through Hilt; collectAsState recomposes the content on each new state
 * emission.
 */
@Composable
fun ChatsScreen(viewModel: AssistantScreenViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    ChatsContent(uiState = state, onEvent = viewModel::onEvent)
}

/**
 * Draws one history row. Menu visibility is controlled by the caller through menuExpanded and
 * onMenuExpandedChange, so the row keeps no state.
 */
@Composable
fun ChatItemRow(
    chat: Chat,
    menuExpanded: Boolean,
    onClick: () -> Unit,
    onMenuExpandedChange: (Boolean) -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(LocalAppColors.current.accent, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ai_filled),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = LocalAppColors.current.onAccent,
            )
        }
        // Only the text column is clickable, not the avatar or the menu button. weight(1f) pushes
        // the menu button to the row's end.
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onClick),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = chat.title,
                maxLines = 2,
                style = LocalAppTypography.current.textStyle20,
            )
            Text(
                text = run {
                    val updatedAt = chat.updatedAt
                    // A non-positive timestamp counts as unknown, so the plain saved label is
                    // shown instead of a time.
                    if (updatedAt <= 0L) {
                        stringResource(R.string.assistant_chat_saved)
                    } else {
                        val now = System.currentTimeMillis()
                        // Clamped at zero so a timestamp later than the device clock reads as just
                        // now rather than a negative age.
                        val diffMs = (now - updatedAt).coerceAtLeast(0L)
                        // Integer division truncates to whole minutes. For example, 150000 ms
                        // gives 2, which shows the minutes label with 2; 5400000 ms gives 90
                        // minutes, which shows hours 1, since 90 / 60 floors to 1; 1500 minutes is
                        // past a day, so a date is shown.
                        val diffMin = diffMs / (1000 * 60)
                        when {
                            diffMin < 1 -> stringResource(R.string.assistant_chat_just_now)
                            diffMin < 60 -> stringResource(R.string.assistant_chat_minutes_ago, diffMin.toInt())
                            diffMin < 24 * 60 -> stringResource(R.string.assistant_chat_hours_ago, (diffMin / 60).toInt())
                            else -> {
                                // For ages of a day or more, the absolute date is shown in the
                                // device's time zone as day.month.year. A new formatter is built
                                // on each such composition.
                                val date = Instant.ofEpochMilli(updatedAt)
                                    .atZone(ZoneId.systemDefault())
                                val fmt = DateTimeFormatter.ofPattern("dd.MM.yyyy")
                                date.format(fmt)
                            }
                        }
                    }
                },
                color = LocalAppColors.current.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = LocalAppTypography.current.textStyle20,
            )
        }
        // The Box anchors the dropdown to the menu button, so the menu opens beside it.
        Box {
            AppIconButton(onClick = { onMenuExpandedChange(true) }) {
                Icon(painter = painterResource(R.drawable.more_vertical), contentDescription = null)
            }
            // Dismissing reports false to the caller, which clears the open-menu id. Rename and
            // delete go straight to the caller, which closes the menu itself.
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { onMenuExpandedChange(false) },
            ) {
                DropdownMenuItem(
                    text = { Text(text = stringResource(R.string.assistant_chat_rename)) },
                    onClick = onRename,
                )
                DropdownMenuItem(
                    text = { Text(text = stringResource(R.string.assistant_chat_delete)) },
                    onClick = onDelete,
                )
            }
        }
    }
}
