package app.browser.data

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.bookmarks.AddCurrentPageClicked
import app.bookmarks.BookmarksBackClicked
import app.bookmarks.BookmarksViewModel
import app.bookmarks.bookmarkItems
import app.bookmarks.bookmarksEditLabel
import app.theme.LocalAppColors
import com.vffin.browsershell.R

/** The browser sheets' icons and the bookmarks screen body. */
object IconLibrary {
    fun addIcon(): ImageVector = Icons.Filled.Add

    fun closeIcon(): ImageVector = Icons.Filled.Close

    fun addBookmarkIcon(): ImageVector = Icons.Outlined.Star

    /**
     * The bookmarks screen: back and edit in the top row, "add current page" while a tab is open,
     * then the bookmark rows (removable in edit mode).
     */
    @Composable
    internal fun Screen(modifier: Modifier?, viewModel: BookmarksViewModel = hiltViewModel()) {
        val uiState by viewModel.uiState.collectAsState()
        val isEditing = remember { mutableStateOf(false) }
        Column(modifier = (modifier ?: Modifier).fillMaxSize().padding(horizontal = 16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { viewModel.onEvent(BookmarksBackClicked) }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.assistant_back))
                }
                Text(stringResource(R.string.bookmarks_title), modifier = Modifier.weight(1f))
                if (uiState.bookmarks.isNotEmpty()) {
                    TextButton(onClick = { isEditing.value = !isEditing.value }, content = bookmarksEditLabel(isEditing))
                }
            }
            if (uiState.currentPage?.url?.isNotBlank() == true) {
                TextButton(onClick = { viewModel.onEvent(AddCurrentPageClicked) }) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(addBookmarkIcon(), contentDescription = null, tint = LocalAppColors.current.iconTint)
                        Text(stringResource(R.string.bookmarks_add_current))
                    }
                }
            }
            LazyColumn(modifier = Modifier.weight(1f)) {
                bookmarkItems(uiState.bookmarks, viewModel::onEvent, uiState, isEditing)
            }
        }
    }
}
