/*
 * Holds one product record: id, name, url, price, brand and marketplace.
 */
package ingest

data class ProductIngest(
    val id: String,
    val name: String,
    val url: String,
    val price: Double,
    val brand: String,
    val marketplace: String
)
