/*
 * Fixed composable contents for dialog buttons and a navigation entry. Each button shows one
 * label, and the entry content draws nothing.
 */
package app.assistant.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.vffin.browsershell.R
import androidx.navigation.NavBackStackEntry

internal val DeleteButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_delete))
}

internal val CancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_cancel))
}

internal val SaveButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_save))
}

internal val EmptyEntryContent: @Composable (NavBackStackEntry) -> Unit = {}

/**
 * Unlike the buttons above, this label is a literal string rather than a resource.
 */
internal val OpenCardButtonContent: @Composable RowScope.() -> Unit = {
    Text("Открыть карточку")
}
