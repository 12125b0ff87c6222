package app.home

import androidx.compose.ui.text.input.TextFieldValue
import app.cashback.model.ShopRates
import app.cashback.model.Wallet

/**
 * The home screen's state: the active tab (its id, whether a page is open in it) and the tab
 * count, the wallet and the marketplace rates from the cashback state, the address field, the
 * recent searches, the last link failure and the pending notice.
 */
data class MainUiState(
    val tabId: String,
    val tabCount: Int,
    val pageOpen: Boolean,
    val wallet: Wallet?,
    val walletCached: Boolean,
    val query: TextFieldValue,
    val searches: List<String>,
    val shopRates: ShopRates?,
    val linkFailure: String?,
    val notice: Any?,
)

/** The empty address field the home state starts with. */
fun emptyQuery(): TextFieldValue = TextFieldValue()
