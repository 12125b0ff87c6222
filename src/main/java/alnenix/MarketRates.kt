/*
 * Draws a centered row of tappable marketplace tiles, one for each entry of
 * SupportedMarketplaces.MARKETPLACES, each with an icon and the rate text that ShopRates gives for
 * the shop's host. Icons are picked by position from marketplaceIcons, so that list must keep the
 * same order as MARKETPLACES and be at least as long; a tap hands the tile's Shop to onClick.
 */
package alnenix

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.cashback.model.Shop
import app.cashback.model.ShopRates
import app.cashback.model.SupportedMarketplaces
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import androidx.compose.foundation.clickable
import com.vffin.browsershell.R

// Иконки идут в том же порядке, что и SupportedMarketplaces.MARKETPLACES.
val marketplaceIcons = listOf(
    R.drawable.ozon,
    R.drawable.wb,
    R.drawable.ya_market,
    R.drawable.lamoda
)

/**
 * Each tile is 72 by 65 dp. clip comes before background so the fill gets the rounded corners, and
 * clickable comes before padding so the whole tile, padding included, takes taps.
 */
@Composable
fun RatesList(rates: ShopRates, modifier: Modifier = Modifier, onClick: (Shop) -> Unit) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // The cast is unchecked, so an element that is not a Shop would fail only where it is used
        // as one.
        @Suppress("UNCHECKED_CAST")
        (SupportedMarketplaces.MARKETPLACES as List<Shop>).forEachIndexed { index, shop ->
            Column(
                modifier = Modifier
                    .size(72.dp, 65.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(LocalAppColors.current.itemBackground)
                    .clickable { onClick(shop) }
                    .padding(horizontal = 4.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The index comes from MARKETPLACES, so a fifth marketplace at index 4 would throw
                // IndexOutOfBoundsException here; weight(1f) gives the icon whatever height the
                // text leaves.
                Image(
                    painter = painterResource(marketplaceIcons[index]),
                    contentDescription = shop.title,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                )
                Text(
                    rates.rateFor(shop.host),
                    color = LocalAppColors.current.textColor,
                    style = LocalTextStyles.current.textStyle34,
                )
            }
        }
    }
}
