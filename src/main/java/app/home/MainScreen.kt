package app.home

import alnenix.RatesList
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.browser.ui.HomeAddressComposable
import app.browser.ui.addressBar
import app.cashback.model.ShopRates
import app.theme.LocalAppColors
import app.theme.LocalAppTypography

/** The home screen's address bar was submitted with [url] (a URL or a search query). */
data class AddressSubmitted(val url: String) : UiEvent

/** A marketplace tile was tapped; [entryPoint] names where. */
data class ShopClicked(val host: String, val entryPoint: String) : UiEvent

/** The tabs button (it shows the tab count). */
object TabsClicked : UiEvent

/** The home screen as SuspendLambda's variant 0 draws it. */
object MainScreen {
    /**
     * The address bar and its go button (a blank submit does nothing), the tabs button with the
     * tab count, the last link failure, the recent searches (a tap submits the query again) and
     * the marketplace rate tiles. [enabled] false leaves the buttons and rows without effect.
     */
    @JvmStatic
    @Composable
    fun content(state: MainUiState, enabled: Boolean, onEvent: (UiEvent) -> Unit) {
        val colors = LocalAppColors.current
        val typography = LocalAppTypography.current
        var address by rememberSaveable { mutableStateOf(state.query.text) }
        val requester = remember { FocusRequester() }
        val go = { if (enabled && address.isNotBlank()) onEvent(AddressSubmitted(address.trim())) }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.background)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                addressBar(
                    address = address,
                    isLoading = false,
                    isSecure = true,
                    showReload = false,
                    requester = requester,
                    modifier = Modifier.weight(1f).height(44.dp),
                    onAddress = { address = it },
                    onFocus = {},
                    onGo = go,
                    onStop = {},
                    onReload = {},
                )
                // The round go button submits as the keyboard's Go does.
                Box(Modifier.clickable(onClick = go)) { HomeAddressComposable(address, 3).invoke() }
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .border(1.5.dp, colors.textPrimary, RoundedCornerShape(8.dp))
                        .clickable(enabled = enabled) { onEvent(TabsClicked) }
                        .semantics { contentDescription = "tabs" },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(state.tabCount.toString(), style = typography.button, color = colors.textPrimary)
                }
            }
            state.linkFailure?.let { Text(it, style = typography.body, color = colors.error) }
            Column(modifier = Modifier.fillMaxWidth()) {
                state.searches.forEach { query ->
                    Text(
                        text = query,
                        style = typography.body,
                        color = colors.textSecondary,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = enabled) { onEvent(AddressSubmitted(query)) }
                            .padding(vertical = 10.dp),
                    )
                }
            }
            RatesList(state.shopRates ?: ShopRates(), onClick = { shop -> if (enabled) onEvent(ShopClicked(shop.host, "home_tiles")) })
        }
    }
}
