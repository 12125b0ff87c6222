package app.browser2

import app.browser.ResumeChat
import app.browser.product.BrowserProduct
import app.browser.product.CashbackNone
import app.browser.product.CashbackState as CashbackPill
import app.browser3.BrowserTab
import app.browser3.ProgressState
import purchases.PurchaseCongrats

/** UI state of the browser screen. */
data class BrowserUiState(
    val tab: BrowserTab? = null,
    val tabCount: Int = 0,
    val page: ProgressState = ProgressState(),
    val bookmarked: Boolean = false,
    val message: String? = null,
    val linkFailure: String? = null,
    val purchaseCongrats: PurchaseCongrats? = null,
    val firstPurchaseTooltip: String? = null,
    val firstPurchaseTooltipHost: String? = null,
    val resumeChat: ResumeChat? = null,
    val cashbackPill: CashbackPill = CashbackNone,
    val product: BrowserProduct? = null,
)
