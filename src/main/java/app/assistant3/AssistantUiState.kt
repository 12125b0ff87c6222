package app.assistant3

import app.assistant.route.ReportError
import app.browser3.BrowserPage
import assistant.AssistantSession
import assistant.PageBannerInfo
import java.math.BigDecimal

/**
 * Immutable snapshot of the assistant screen; updates replace it whole through copy and
 * compareAndSet.
 */
data class AssistantUiState(
    val session: AssistantSession,
    val page: BrowserPage?,
    val bannerInfo: PageBannerInfo?,
    val bannerLoading: Boolean,
    val welcomeSuggestions: List<String>,
    val estimates: Map<String, BigDecimal>,
    val message: ReportError?,
    val report: ReportDialogUiState,
)
