/*
 * Holds one marketplace product's name and specs, plus optional brand, prices, currency and rating
 * data.
 */
package assistant

data class BannerProduct(
    val name: String,
    val brand: String?,
    val price: Double?,
    val originalPrice: Double?,
    val currency: String?,
    val rating: Double?,
    val reviewCount: Int?,
    val specs: List<String>,
    val marketplace: String,
)
