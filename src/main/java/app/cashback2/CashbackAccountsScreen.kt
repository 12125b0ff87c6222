package app.cashback2

import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.ShopInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.cashback.model.KnownApp
import app.cashback.ui.topBarWithBack
import com.vffin.browsershell.R

/**
 * The marketplace accounts screen: the hub's sites in CashbackComposable's accounts panel (kind 3);
 * a tapped marketplace opens in the browser.
 */
@Composable
fun CashbackAccountsScreen(
    viewModel: CashbackViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiStateFlow.collectAsState()
    topBarWithBack(
        title = stringResource(R.string.cashback_accounts_title),
        onBack = { viewModel.onEvent(BackPressed) },
    ) {
        CashbackComposable(
            uiState.data,
            { event -> if (event is LoginSite) viewModel.openMarketplace(event.app) else viewModel.onEvent(event) },
            3,
        ).invoke(this)
    }
}

/** Opens [app]'s site in the browser; a known shop is reported with whether it is already connected. */
internal fun CashbackViewModel.openMarketplace(app: KnownApp?) {
    if (app == null) return
    val shop = ShopInfo.forHost(app.shopId)
    if (shop != null) {
        analyticsTracker.track(
            AnalyticsEvent(
                AnalyticsEvent2.MARKETPLACE_OPEN_TAPPED,
                mapOf(
                    AnalyticsKey.SHOP to shop.slug,
                    AnalyticsKey.ALREADY_CONNECTED to uiStateFlow.value.data.marketplaceConnections.connected.contains(app),
                    AnalyticsKey.ENTRY_POINT to "accounts_screen",
                ),
            )
        )
    }
    router.openUrl("https://" + app.host)
}
