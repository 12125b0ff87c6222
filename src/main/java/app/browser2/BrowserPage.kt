package app.browser2

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import app.bookmarks.BookmarksRoute
import app.home.MainViewModel
import app.navigation.Navigator
import app.browser.ui.addressBar
import app.browser.ui.cashbackRow
import app.browser.ui.homeDialog
import app.browser.ui.progressIndicator
import app.browser3.BrowserTab
import com.vffin.browsershell.R
import app.di.TabManagerEntryPoint
import app.webview.LayoutChangeListener
import app.webview.PullRefreshState
import app.webview.ScrollPolicyReset
import app.webview.ScrollState
import app.webview.SheetDragListener
import app.webview.WebViewCreator
import dagger.hilt.android.EntryPointAccessors
import page.ProgressKind

/**
 * The browser page (BrowserRoute): the active tab's WebView under the address bar, the cashback
 * row below it, the page's pending dialog, and a failed load's error with a retry. The bars slide out as the page scrolls
 * ([PullRefreshState]); while the page loads or waits on the site's own check they stay shown.
 * Back goes back in the tab, or closes it when [shellHandoffAllowed].
 */
@Composable
fun BrowserPage(
    shellHandoffAllowed: Boolean,
    linksEnabled: Boolean,
    viewModel: CashbackViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // Home's ViewModel opens what is queued on the browser's URL channel (a short link the tab hands
    // over, a bookmark); it runs while the page shows, since home may be gone from the back stack.
    hiltViewModel<MainViewModel>()
    // With no tab, nothing is shown until one appears.
    val tab = uiState.tab ?: return
    BackHandler(shellHandoffAllowed) { viewModel.goBackOrClose() }
    // Keyed by tab id, so switching tabs resets the per-tab state instead of reusing it.
    key(tab.id) {
        val page = uiState.page
        val scope = rememberCoroutineScope()
        val pullState = remember(scope) { PullRefreshState(scope) }
        val held = page.kind != ProgressKind.NORMAL
        LaunchedEffect(pullState, held) {
            if (held) pullState.settle()
        }
        var address by remember(tab.url) { mutableStateOf(tab.url) }
        var focused by remember { mutableStateOf(false) }
        val requester = remember { FocusRequester() }
        // Retry destroys the tab's WebView (RetryClicked), so each retry makes the view again.
        var retries by remember { mutableIntStateOf(0) }
        progressIndicator(
            progress = { pullState.offset.floatValue },
            isLoading = page.isLoading() || held,
            showClear = pullState.offset.floatValue > 0f,
            modifier = Modifier.fillMaxSize(),
            // The shown height of the top bar is the distance a drag moves the bars over.
            onClick = { height -> if (height > 0 && pullState.offset.floatValue == 1f) pullState.dragSteps = height },
            first = {
                addressBar(
                    address = address,
                    isLoading = page.isLoading(),
                    isSecure = tab.url.startsWith("https://"),
                    showReload = !focused,
                    requester = requester,
                    modifier = Modifier.fillMaxWidth(),
                    onAddress = { address = it },
                    onFocus = { focused = it },
                    onGo = { viewModel.onEvent(UrlSubmitted(address)) },
                    onStop = { viewModel.onEvent(StopClicked) },
                    onReload = { viewModel.onEvent(ReloadClicked) },
                )
            },
            second = {
                // The cashback row is its own full-width strip above the buttons, as InitBlock kind 0's bar has it.
                Column(Modifier.fillMaxWidth()) {
                    cashbackRow(uiState.cashbackPill, Modifier.fillMaxWidth()) {
                        viewModel.onEvent(CashbackPillClicked)
                    }
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The page's bottom-bar buttons (its BottomBarContent, app/browser2/InitBlock kind 0, stays out).
                        TextButton(onClick = { viewModel.onEvent(AssistantClicked) }) { Text(stringResource(R.string.browser_assistant)) }
                        TextButton(onClick = { viewModel.onEvent(MenuClicked) }) { Text(stringResource(R.string.browser_menu)) }
                        // Its bookmarks button (SwitchLambda kind 6's icon) opens the bookmarks from the page.
                        TextButton(onClick = { (viewModel.navigator.first as Navigator).navigate(BookmarksRoute(fromPage = true)) }) {
                            Text(stringResource(R.string.bookmarks_title))
                        }
                    }
                }
            },
            third = {
                Box(Modifier.fillMaxSize()) {
                    key(retries) { TabWebView(tab, !held, pullState) }
                    // A failed load covers the page with its error and a retry (RetryClicked).
                    page.error?.let { error ->
                        Column(
                            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(error.message)
                            TextButton(onClick = { viewModel.onEvent(RetryClicked); retries++ }) { Text(stringResource(R.string.home_browser_retry)) }
                        }
                    }
                    Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
                        // The first-purchase tooltip under the cashback row; it closes itself after a while.
                        val tooltipHost = uiState.firstPurchaseTooltipHost
                        uiState.firstPurchaseTooltip?.let { text ->
                            LaunchedEffect(tooltipHost) { tooltipHost?.let { viewModel.onEvent(TooltipShown(it)) } }
                            notice(text) { viewModel.onEvent(TooltipCloseClicked) }
                        }
                        // The tab engine's message (e.g. no app for a link) until its OK.
                        uiState.message?.let { text -> notice(text) { viewModel.onEvent(MessageShown) } }
                        // A link that could not be opened (a refused address, a failed short link) until its OK.
                        uiState.linkFailure?.let { text -> notice(text) { viewModel.onEvent(LinkFailureShown) } }
                        // The detected purchase's congratulations, one window at a time.
                        uiState.purchaseCongrats?.let { window ->
                            LaunchedEffect(window) { viewModel.onEvent(PurchaseWindowShown) }
                            val estimate = window.estimate?.let { stringResource(R.string.browser_purchase_estimate, it.toPlainString()) }
                            notice(stringResource(R.string.browser_purchase_congrats, window.domain), listOfNotNull(estimate, window.bonusMessage())) {
                                viewModel.onEvent(PurchaseWindowClosed("button"))
                            }
                        }
                    }
                }
            },
        )
        page.pendingDialog?.let { dialog ->
            homeDialog(
                dialog,
                { viewModel.onEvent(PromptConfirmed) },
                { viewModel.onEvent(PromptDismissed) },
            )
        }
    }
}

/**
 * The tab's WebView from the app-wide TabManager (built or reused by [WebViewCreator]), with the
 * drag, scroll and layout listeners that move the bars; they are detached again on dispose.
 */
@Composable
private fun TabWebView(tab: BrowserTab, dragEnabled: Boolean, pullState: PullRefreshState) {
    val context = LocalContext.current
    val manager = remember(context) {
        EntryPointAccessors.fromApplication(context.applicationContext, TabManagerEntryPoint::class.java)
            .tabManager()
    }
    val density = LocalDensity.current.density
    val enabledState: MutableState<Any?> = remember { mutableStateOf(dragEnabled) }
    val pullHolder: MutableState<Any?> = remember { mutableStateOf(pullState) }
    SideEffect {
        enabledState.value = dragEnabled
        pullHolder.value = pullState
    }
    val scrollState = remember(tab.id) { ScrollState(density) }
    val dragListener = remember(tab.id) {
        SheetDragListener(scrollState, { pullHolder.value }) { manager.scheduleReload(tab.id) }
    }
    val layoutListener = remember(tab.id) { LayoutChangeListener(scrollState, pullHolder) }
    // While the page shows the tab, its view is the shown one (visible, resumed, its thumbnail taken);
    // when the page leaves or shows another tab, it is hidden and paused again.
    DisposableEffect(tab.id) {
        val holder = manager.webViews[tab.id]
        holder?.active = true
        manager.setVisible(true)
        onDispose {
            holder?.active = false
            manager.setVisible(false)
            ScrollPolicyReset(dragListener, manager, tab.id, scrollState, layoutListener).run()
        }
    }
    AndroidView(
        factory = WebViewCreator(
            manager,
            tab.id,
            tab.url,
            pullState,
            false,
            enabledState,
            pullHolder,
            scrollState,
            dragListener,
            layoutListener,
        ),
        modifier = Modifier.fillMaxSize(),
    )
}

/** A plain notice over the page's bottom: its text, further lines, and a button that closes it. */
@Composable
private fun notice(text: String, lines: List<String> = emptyList(), onClose: () -> Unit) {
    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant)) {
        Text(text)
        lines.forEach { Text(it) }
        TextButton(onClick = onClose) { Text(stringResource(R.string.home_dialog_ok)) }
    }
}
