/*
 * Builds small composable lambdas for slots elsewhere on the bookmarks and assistant screens. Each
 * one reads a `MutableState` holder and picks its text or style from the current value. Because
 * `.value` is read inside the returned lambda, not when the builder runs, Compose recomposes the
 * slot whenever that state changes. The slots cover an edit/done toggle label, hint overlays for
 * two text fields, and an empty-list message.
 */
package app.bookmarks

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import com.vffin.browsershell.R

/**
 * The editing flag picks both the string and the style, so "done" is shown in the accent style and
 * "edit" in the body style.
 */
internal fun bookmarksEditLabel(isEditing: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(if (isEditing.value) R.string.bookmarks_done else R.string.bookmarks_edit),
        style = if (isEditing.value) LocalTextStyles.current.accent else LocalTextStyles.current.body,
    )
}

// Shows the report hint while the field is still empty.
internal fun reportFieldDecoration(text: MutableState<String>): @Composable (@Composable () -> Unit) -> Unit = { field ->
    Box {
        // The hint is emitted first in the `Box`, so the field emitted after it stacks on top and
        // stays the part the user types into.
        if (text.value.isEmpty()) {
            Text(
                text = stringResource(R.string.assistant_dialog_report_hint),
                color = LocalAppColors.current.textSecondary,
                style = LocalTextStyles.current.body,
            )
        }
        // The field is always drawn, whether or not the hint is showing.
        field()
    }
}

// Shows the search hint while the query is still empty.
internal fun chatSearchDecoration(query: MutableState<String>): @Composable (@Composable () -> Unit) -> Unit = { inner ->
    Box {
        // Same hint overlay pattern as the report field, but with the caption style for the search
        // box.
        if (query.value.isEmpty()) {
            Text(
                text = stringResource(R.string.assistant_search_chats),
                color = LocalAppColors.current.textSecondary,
                style = LocalTextStyles.current.caption,
            )
        }
        inner()
    }
}

/**
 * `isBlank` rather than `isEmpty`: a whitespace-only query such as "  " still shows the plain
 * "empty history" message instead of "not found".
 */
internal fun historyEmptyMessage(query: MutableState<String>): @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(
            if (query.value.isBlank()) R.string.assistant_history_empty else R.string.assistant_history_not_found,
        ),
        modifier = Modifier.padding(vertical = 24.dp),
        color = LocalAppColors.current.textSecondary,
        style = LocalTextStyles.current.caption,
    )
}
