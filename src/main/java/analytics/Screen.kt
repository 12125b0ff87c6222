/*
 * Screen view record: a name and an optional shop.
 */
package analytics

data class Screen(
    val name: String,
    val shop: ShopInfo? = null,
) : OrderInfo
