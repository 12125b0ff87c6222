package app.shop

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import app.theme.LocalAppColors
import com.vffin.browsershell.R
import java.net.URI

/**
 * Order matters: the first entry whose domain matches the host wins, and matching uses the
 * lowercased host.
 */
val shops = listOf(
    "ozon.ru" to R.drawable.shop_ozon,
    "wildberries.ru" to R.drawable.shop_wildberries,
    "yandex.ru" to R.drawable.shop_yandex_market,
    "lamoda.ru" to R.drawable.shop_lamoda
)

/**
 * If [url]'s host is one of the known shop domains or a subdomain of it, shows
 * that shop's logo; otherwise a fallback icon.
 */
@Composable
fun drawShopLogo(url: String, modifier: Modifier = Modifier, iconSize: Dp = 24.dp) {
    // A malformed URL or one with no host yields an empty host, which matches no shop.
    // "Shop.Ozon.RU" lowercases to "shop.ozon.ru" and matches.
    val host = runCatching { URI(url).host.orEmpty() }.getOrDefault("").lowercase()
    // The leading dot keeps "notozon.ru" from matching "ozon.ru", while "m.ozon.ru" still matches.
    val logoRes = shops.firstOrNull { (root, _) -> host == root || host.endsWith(".$root") }?.second
    if (logoRes != null) {
        // full-color logo asset, drawn without a tint
        Image(
            painter = painterResource(logoRes),
            contentDescription = null,
            modifier = modifier.size(iconSize)
        )
    } else {
        // Unknown hosts get a themed, tinted fallback icon.
        Icon(
            imageVector = Icons.Filled.Public,
            contentDescription = null,
            modifier = modifier.size(iconSize),
            tint = LocalAppColors.current.textSecondary
        )
    }
}
