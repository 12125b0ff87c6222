/*
 * Shows the browser's open tabs as a full-height panel and turns user actions into TabsEvent
 * values. tabsScreen collects TabsViewModel state, routes system back presses to the view model,
 * and hands the state and its onEvent to tabsContent. tabsContent draws a drag handle, a header
 * row, a grid of TabItem cards and a floating new-tab button. Closing all tabs goes through a
 * confirmation dialog whose visibility is kept locally rather than in the view model. Every other
 * interaction reaches the view model only through onEvent.
 */
package app.tabs

import app.ui.compose.ComposeLambdaDispatcher
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.activity.compose.BackHandler as BackPressHandler
import androidx.hilt.navigation.compose.hiltViewModel
import app.browser.BrowserTab
import app.ui.TabsGridCells
import app.ui.clickableNoRipple
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import tabs.TabCard
import com.vffin.browsershell.R

/**
 * Draws purely from uiState and reports every action through onEvent. The only state of its own is
 * the close-all dialog flag.
 */
@Suppress("ktlint:compose:compositionlocal-allowlist")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun tabsContent(
    uiState: TabsUiState,
    onEvent: (TabsEvent) -> Unit,
    content: (BrowserTab, Int) -> Unit,
) {
    // rememberSaveable keeps the dialog open across configuration changes or recreation, where a
    // plain remember would reset it to false.
    var showCloseAllDialog by rememberSaveable { mutableStateOf(false) }
    // Theme values come from composition locals, so a theme change recomposes this screen with the
    // new colors and typography.
    val colors = LocalAppColors.current
    val typography = LocalAppTypography.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BottomSheetDefaults.DragHandle(
            modifier = Modifier
                .height(24.dp)
                .align(Alignment.CenterHorizontally),
        )

        // 標題與關閉按鈕區
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The two weight(1f) boxes share the leftover width equally, which keeps the title
            // centred whether or not the close-all link is drawn. The link shows for two or more
            // tabs, or for one tab with a non-empty url; a single blank tab leaves this box empty.
            Box(modifier = Modifier.weight(1f)) {
                // 僅在有多個分頁或分頁已載入網址時顯示
                if (uiState.tabs.size > 1 || uiState.tabs.any { it.url.isNotEmpty() }) {
                    // 關閉所有分頁按鈕區
                    Box(
                        modifier = Modifier
                            .heightIn(min = 48.dp)
                            .clickableNoRipple(onClick = { showCloseAllDialog = true }),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // Tapping the link only opens the dialog. CloseAllClicked is sent later,
                        // from the dialog's confirm button.
                        Text(
                            stringResource(id = R.string.tabs_close_all),
                            color = colors.textSecondary,
                            style = typography.body,
                        )
                    }
                }
            }

            Text(stringResource(id = R.string.tabs_title), style = typography.title)

            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // heightIn(min = 48.dp) gives the short text a taller tap area without changing
                // how the text is drawn.
                Box(
                    modifier = Modifier
                        .heightIn(min = 48.dp)
                        .clickableNoRipple(onClick = { onEvent(DoneClicked) }),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    Text(
                        stringResource(id = R.string.tabs_done),
                        color = colors.primary,
                        style = typography.button,
                    )
                }
            }
        }

        // 內容區
        Box(modifier = Modifier.weight(1f)) {
            // The 96dp bottom padding lets the last row scroll clear of the new-tab button
            // overlaid below. That button takes 50dp of height plus 16dp of bottom padding, 66dp
            // in all.
            LazyVerticalGrid(
                columns = TabsGridCells(),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // No key is passed, so cards are identified by position and follow the order of
                // uiState.tabs.
                items(uiState.tabs) { tab ->
                    TabItem(
                        tab = tab,
                        activeTabId = uiState.activeTabId,
                        content = content,
                        onEvent = onEvent,
                    )
                }
            }

            // 新建分頁按鈕區
            Button(
                onClick = { onEvent(NewTabClicked) },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp)
                    .height(50.dp),
                shape = CircleShape,
                contentPadding = PaddingValues(horizontal = 24.dp),
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
        }
    }

    // The dialog sits outside the Column, so it takes no place in the layout and opens on top of
    // the panel.
    if (showCloseAllDialog) {
        // Confirm sends CloseAllClicked and then hides the dialog. Cancel or a dismiss request
        // only hides it and sends nothing.
        AlertDialog(
            onDismissRequest = { showCloseAllDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    onEvent(CloseAllClicked)
                    showCloseAllDialog = false
                }) {
                    Text(stringResource(id = android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { showCloseAllDialog = false }) {
                    Text(stringResource(id = android.R.string.cancel))
                }
            },
            title = { Text(stringResource(id = R.string.tabs_close_all)) },
        )
    }
}

/**
 * Hilt supplies the view model by default, scoped to the current navigation entry or owner.
 */
@Composable
fun tabsScreen(tabsViewModel: TabsViewModel = hiltViewModel()) {
    // Each new value the state flow emits recomposes the screen with the new TabsUiState.
    val tabsState by tabsViewModel.state.collectAsState()
    // While this screen is composed, system back goes to onBackPressed instead of the default back
    // handling.
    BackPressHandler { tabsViewModel.onBackPressed() }
    // A no-op is passed as content here, so no extra per-tab callback is wired from this entry
    // point.
    tabsContent(
        uiState = tabsState,
        onEvent = tabsViewModel::onEvent,
        content = { _, _ -> },
    )
}

/**
 * One card of the grid: marked when it is the active tab; a tap opens it, the close button or a
 * vertical swipe closes it.
 */
@Composable
private fun TabItem(
    tab: BrowserTab,
    activeTabId: String,
    content: (BrowserTab, Int) -> Unit,
    onEvent: (TabsEvent) -> Unit,
) {
    // Exactly the card whose id equals activeTabId is marked selected. The preview result is cast
    // with as ImageBitmap?, so a null passes through, while a non-null value of another type would
    // throw ClassCastException. Both callbacks carry only tab.id.
    TabCard(
        tab = tab,
        isSelected = tab.id == activeTabId,
        // The tab's captured thumbnail (the first commit's lookup, ComposeLambdaDispatcher 6).
        previewBitmap = ComposeLambdaDispatcher(6).invoke(tab.id, currentComposer, 0) as ImageBitmap?,
        onClick = { onEvent(TabClicked(tab.id)) },
        onClose = { onEvent(CloseClicked(tab.id)) },
    )
}
