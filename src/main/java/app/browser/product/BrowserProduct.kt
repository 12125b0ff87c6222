/*
 * Holds one product listing; image, price, brand and rating may be absent.
 */
package app.browser.product

data class BrowserProduct(
    val id: String,
    val name: String,
    val url: String,
    val imageUrl: String?,
    val price: String?,
    val brand: String?,
    val rating: String?,
    val reviews: Int,
)
