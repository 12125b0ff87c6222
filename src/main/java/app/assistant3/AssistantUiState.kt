/*
 * Holds an immutable snapshot of the assistant screen. The updater swaps it whole through copy and
 * compareAndSet. The defaults give an empty session with no page, banner, suggestions or
 * estimates.
 */
package app.assistant3

import app.assistant.route.ReportError
import app.browser3.BrowserPage
import assistant.AssistantSession
import assistant.PageBannerInfo
import java.math.BigDecimal

data class AssistantUiState(
    val session: AssistantSession = AssistantSession(),
    val activePage: BrowserPage? = null,
    val bannerInfo: PageBannerInfo? = null,
    val bannerLoading: Boolean = false,
    val welcomeSuggestions: List<String> = emptyList(),
    val estimates: Map<String, BigDecimal> = emptyMap(),
    val message: ReportError? = null,
    val reportDialog: ReportDialogUiState = ReportDialogUiState(),
)
