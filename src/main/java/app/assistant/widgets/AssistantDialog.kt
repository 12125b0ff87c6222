package app.assistant.widgets

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import app.assistant.ReportType
import app.assistant3.ReportDialogUiState
import app.auth.email.reportSheetContent
import assistant.ReportReason

/**
 * The chat's report sheet: the first commit's [reportSheetContent] (what the report is about, a
 * comment, then the sent notice) in a bottom sheet; [onConfirm] sends the chosen reason and comment.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistantDialog(
    state: ReportDialogUiState,
    onConfirm: (ReportReason, String) -> Unit,
    onDismiss: () -> Unit,
) {
    val type = rememberSaveable { mutableStateOf(ReportType.ERROR) }
    val comment = rememberSaveable { mutableStateOf("") }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        content = reportSheetContent(state, onDismiss, type, comment, onConfirm),
    )
}
