package app.browser2

import app.browser.ResumeChat
import app.browser.product.BrowserProduct
import app.browser.product.CashbackPill
import app.browser3.BrowserTab
import app.browser3.ProgressState
import purchases.PurchaseCongrats

/** UI state of the browser screen. */
data class BrowserUiState(
    val tab: BrowserTab?,
    val tabCount: Int,
    val page: ProgressState,
    val bookmarked: Boolean,
    val message: String?,
    val linkFailure: String?,
    val purchaseCongrats: PurchaseCongrats?,
    val firstPurchaseTooltip: String?,
    val firstPurchaseTooltipHost: String?,
    val resumeChat: ResumeChat?,
    val cashbackPill: CashbackPill,
    val product: BrowserProduct?,
)
