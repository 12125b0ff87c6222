/*
 * Draws the assistant chat screen from an AssistantUiState and passes most user actions to onEvent
 * as AssistantEvent values, keeping only view-local state itself. showScreen derives the products,
 * the shareable answer and the chip spacing from the session's messages. It hands them, with
 * shared mutable state, to assistantItems to fill the list, and overlays the input bar on that
 * list. The input bar's submit goes through submitInput, which either sends a message or opens the
 * stop dialog whose confirm runs confirmEdit; both change the same field, dialog and auto-scroll
 * state that showScreen's effects read.
 */
package app.assistant3

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.LazyColumn as ChatLazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.vffin.browsershell.R
import androidx.compose.runtime.currentComposer
import app.assistant.route.AssistantTexts
import app.assistant.widgets.AssistantDialog
import app.assistant.widgets.AssistantInputBar
import app.assistant.widgets.AssistantMessageContent
import app.assistant.widgets.AssistantTopBar
import app.assistant.widgets.EditTextDialog
import app.assistant.widgets.NoticeBanner
import app.assistant.widgets.pressClickable
import assistant.AssistantBlock
import assistant.LinkIndex
import assistant.Message as Message2
import app.ui.feedback.errorBanner as ErrorMessage
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import app.theme.AppTheme
import app.ui.MessageContainer
import java.util.Locale

val ignoredTypes = setOf("tool", "activity")

@Composable
internal fun showMessage(message: Message2, isExpanded: Boolean, linkIndex: LinkIndex, onAction: (AssistantEvent) -> Unit) {
    MessageContainer(null) {
        AssistantMessageContent(isExpanded, message, linkIndex, onAction)
    }
}

@Composable
fun showSelectionBar(durationMs: Long?, onCopy: () -> Unit, onSelectAll: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.pressClickable(onClick = onCopy).height(44.dp).padding(horizontal = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(painterResource(R.drawable.ic_assistant_copy), null, Modifier.size(14.dp), tint = AppTheme.colors.secondaryText)
            Text(
                stringResource(R.string.assistant_copy_label),
                color = AppTheme.colors.secondaryText,
                style = AppTheme.typography.caption,
            )
        }
        Row(
            modifier = Modifier.pressClickable(onClick = onSelectAll).height(44.dp).padding(horizontal = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(painterResource(R.drawable.ic_assistant_select_all), null, Modifier.size(14.dp), tint = AppTheme.colors.secondaryText)
            Text(
                stringResource(R.string.assistant_select_label),
                color = AppTheme.colors.secondaryText,
                style = AppTheme.typography.caption,
            )
        }
        // The weighted spacer takes all remaining width, so the duration text sits flush right
        // whatever the button widths.
        Spacer(Modifier.weight(1f))
        if (durationMs != null) {
            // Example: 1234 ms becomes 1.234, formats as "1.2" under Locale.ROOT so the separator
            // is always a dot, then becomes "1,2" plus the unit suffix; the device locale never
            // changes the result.
            val sec = durationMs / 1000.0
            val text = String.format(Locale.ROOT, "%.1f", sec).replace('.', ',') + " с"
            Text(text, color = AppTheme.colors.secondaryText, style = AppTheme.typography.caption)
        }
    }
}

@Composable
fun showScreen(uiState: AssistantUiState, onEvent: (AssistantEvent) -> Unit) {
    val chatState = uiState.session
    val dialog = uiState.reportDialog
    if (dialog.open) {
        AssistantDialog(
            dialog,
            { first, second -> onEvent(ReportSubmitted(first, second)) },
            { onEvent(AssistantEvent.DialogDismissed) },
        )
    }
    val conversation = chatState.chat
    val isGenerating = chatState.isTyping
    // The typed text, the edit dialog's visibility and text, and the share dialog text are
    // saveable, so they survive recreation; autoScroll, focus and the measured widths are plain
    // remember and restart at their defaults.
    val inputValue = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    val editDialogVisible = rememberSaveable { mutableStateOf(false) }
    val editText = rememberSaveable { mutableStateOf("") }
    val shareDialogText = rememberSaveable { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    val autoScroll = remember { mutableStateOf(true) }
    val inputFocused = remember { mutableStateOf(false) }
    // Stays 0.dp until the list is first laid out; chipSpacing treats 0.dp as not yet measured.
    val listWidth = remember { mutableStateOf(0.dp) }
    val reservedWidth = remember { mutableStateOf(112.dp) }

    // At most four suggestions are counted, so a longer list spaces as if it had four.
    val visibleSuggestions = uiState.welcomeSuggestions.take(4).size
    val chipLabelWidth = with(density) { LocalAppTypography.current.chip.fontSize.toDp() }
    // Example: a 360dp list, 112dp reserved and four 14dp chips give 360-112-32-24 = 192dp; 192 is
    // not below (14+32)*4 = 184, so spacing is 16dp. A 320dp list gives 152dp, below 184 but at
    // least (14+16)*4 = 120, so 8dp; a 260dp list gives 92dp, so 4dp.
    val freeWidth = listWidth.value - reservedWidth.value - 32.dp - 8.dp * (visibleSuggestions - 1).coerceAtLeast(0)
    // Suggestion chips get tighter spacing when the focused input leaves too little width for them
    val chipSpacing: Dp = if (inputFocused.value && listWidth.value != 0.dp) {
        if (freeWidth < (chipLabelWidth + 32.dp) * visibleSuggestions) {
            if (freeWidth >= (chipLabelWidth + 16.dp) * visibleSuggestions) 8.dp else 4.dp
        } else {
            16.dp
        }
    } else {
        16.dp
    }

    val messages = conversation.messages
    // Products from every message block, with duplicate ids dropped so the first one seen is kept;
    // this feeds linkIndex.
    val allProducts = messages.flatMap { it.block?.products ?: emptyList() }.distinctBy { it.id }
    // While an answer is being generated, only the products of the current run are collected
    val runProducts = if (isGenerating) {
        // When run is null, the runId comparison matches messages whose runId is also null.
        messages.filter { it.runId == chatState.run?.runId && it.block?.kind == "products" }
            .flatMap { it.block?.products ?: emptyList() }
            .distinctBy { it.id }
    } else {
        emptyList()
    }
    // Keyed on the product list by equality, so a new but equal list on recomposition keeps the
    // same LinkIndex.
    val linkIndex = remember(allProducts) { LinkIndex(allProducts) }

    // The answer to share is the last plain-text assistant message, one with no block and with
    // non-blank text.
    val lastAnswer = messages.lastOrNull { it.role == "assistant" && it.block == null && !it.text.isBlank() }
    val answerText = if (lastAnswer == null) {
        null
    } else {
        val runId = lastAnswer.runId
        if (runId == null) {
            lastAnswer.text
        } else {
            // A run's answer can span several plain-text messages; all of them from the same run
            // are joined in list order with a blank line between.
            messages.filter { it.runId == runId && it.role == "assistant" && it.block == null && !it.text.isBlank() }
                .joinToString("\n\n") { it.text }
        }
    }
    val shareText = answerText ?: ""
    val shareTitle = stringResource(R.string.assistant_share_answer)

    // Re-runs when focus changes, when the chat becomes empty or not, or when chip spacing
    // changes, and scrolls to the last message while the input is focused, so layout changes do
    // not hide the newest message.
    LaunchedEffect(inputFocused.value, messages.isEmpty(), chipSpacing) {
        if (inputFocused.value && conversation.messages.isNotEmpty()) {
            listState.animateScrollToItem(conversation.messages.lastIndex)
        }
    }
    // Relaunches on every change to the last message's text, so a streamed answer keeps the list
    // at the bottom unless the user has scrolled away.
    LaunchedEffect(messages.lastOrNull()?.text, isGenerating) {
        if (autoScroll.value && messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.lastIndex)
        }
    }
    LaunchedEffect(listState.isScrollInProgress) {
        if (!listState.isScrollInProgress) {
            // The value is sampled when a scroll ends, so the auto-scroll's own scroll leaves it on.
            autoScroll.value = !listState.canScrollForward
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(LocalAppColors.current.background)) {
        AssistantTopBar(
            null,
            { onEvent(AssistantEvent.Close) },
            { onEvent(AssistantEvent.NewChat) },
            { onEvent(AssistantEvent.OpenSettings) },
            { onEvent(AssistantEvent.OpenReport) },
        )
        // The notice is the active page's banner: its title, and its description when opened.
        uiState.bannerInfo?.takeIf { !it.title.isNullOrBlank() }?.let { notice ->
            NoticeBanner(notice.title.orEmpty(), notice.description.orEmpty(), false, false)
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            ChatLazyColumn(
                modifier = Modifier.fillMaxSize().onGloballyPositioned { coordinates ->
                    listWidth.value = with(density) { coordinates.size.width.toDp() }
                },
                state = listState,
                contentPadding = PaddingValues(top = if (messages.isEmpty()) 0.dp else 16.dp, bottom = 110.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                assistantItems(
                    conversation,
                    runProducts,
                    chatState,
                    shareText,
                    uiState,
                    density,
                    onEvent,
                    inputValue,
                    inputFocused,
                    reservedWidth,
                    focusRequester,
                    chipSpacing,
                    linkIndex,
                    clipboard,
                    shareDialogText,
                )
            }
            AssistantInputBar(
                inputValue.value,
                chatState.isTyping && chatState.run?.runId != null,
                isGenerating || !inputValue.value.text.isBlank(),
                focusRequester,
                Modifier.align(Alignment.BottomCenter),
                { inputValue.value = it },
                { inputFocused.value = it },
                {
                    submitInput(uiState, onEvent, focusManager, inputValue, editText, editDialogVisible, autoScroll)
                },
            )
        }
    }

    if (editDialogVisible.value) {
        EditTextDialog(
            editText.value,
            Modifier.pointerInput(Unit) { detectTapGestures(onTap = { focusManager.clearFocus() }) },
            { editText.value = it },
            { confirmEdit(onEvent, editDialogVisible, inputValue, editText) },
            { editDialogVisible.value = false },
        )
    }

    // The dialog shows whenever assistantItems sets a text; OK and dismiss both reset it to null
    // to close it.
    shareDialogText.value?.let { text ->
        AlertDialog(
            onDismissRequest = { shareDialogText.value = null },
            confirmButton = {
                TextButton(onClick = { shareDialogText.value = null }) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                    context.startActivity(Intent.createChooser(intent, shareTitle))
                }) {
                    Text(shareTitle)
                }
            },
            title = { Text(stringResource(R.string.assistant_share_answer)) },
            text = { Text(text) },
        )
    }

    uiState.message?.let { error ->
        ErrorMessage(AssistantTexts.resolveText(error, currentComposer), { onEvent(AssistantEvent.ErrorDismissed) })
    }
}

/**
 * The input bar's action: sends the typed question (a blank field sends nothing), clears the
 * field and lets the list follow the answer again. While an answer runs with no question to
 * answer, it opens the stop dialog with the typed text as the correction.
 */
internal fun submitInput(
    uiState: AssistantUiState,
    onEvent: (AssistantEvent) -> Unit,
    focusManager: FocusManager,
    inputValue: MutableState<TextFieldValue>,
    editText: MutableState<String>,
    editDialogVisible: MutableState<Boolean>,
    autoScroll: MutableState<Boolean>,
) {
    val text = inputValue.value.text
    val session = uiState.session
    // The stop check comes before the blank check, so an empty field still opens the dialog, with
    // an empty correction; the field itself is not cleared here.
    if (session.isTyping && session.run?.runId != null && session.questionId == null) {
        editText.value = text
        editDialogVisible.value = true
        return
    }
    if (text.isBlank()) return
    // Turning auto-scroll back on means the list follows the new answer even if the user had
    // scrolled up earlier.
    autoScroll.value = true
    focusManager.clearFocus()
    onEvent(AssistantEvent.SendMessage(text, "composer"))
    // The field is cleared only after the event is sent; the sent text was already captured at the
    // start.
    inputValue.value = TextFieldValue()
}

/** The stop dialog's confirm: closes it, clears the field and stops the run with the dialog's correction. */
internal fun confirmEdit(
    onEvent: (AssistantEvent) -> Unit,
    editDialogVisible: MutableState<Boolean>,
    inputValue: MutableState<TextFieldValue>,
    editText: MutableState<String>,
) {
    editDialogVisible.value = false
    inputValue.value = TextFieldValue()
    // Sends the dialog's own text, which the user may have edited away from what was typed in the
    // field.
    onEvent(StopConfirmed(editText.value))
}
