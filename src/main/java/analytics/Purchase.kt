/*
 * Purchase record: order ID, shop, amount, currency, source and payment state.
 */
package analytics

import java.math.BigDecimal

data class Purchase(
    val analyticsOrderId: String,
    val shop: ShopInfo,
    val amount: BigDecimal,
    val currency: String,
    val source: String,
    val paymentState: String,
) : OrderInfo
