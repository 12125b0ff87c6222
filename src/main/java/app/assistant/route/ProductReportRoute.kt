/*
 * Holds a product's report fields as a kotlinx-serializable value; only id and name must be given,
 * while source defaults to card, reviews to zero and the rest to null.
 */
package app.assistant.route

import kotlinx.serialization.Serializable

@Serializable
data class ProductReportRoute(
    val id: String,
    val name: String,
    val url: String? = null,
    val imageUrl: String? = null,
    val price: String? = null,
    val source: String = "card",
    val shop: String? = null,
    val oldPrice: String? = null,
    val rating: String? = null,
    val reviews: Int = 0,
    val verdict: String? = null,
    val score: String? = null,
    val brand: String? = null,
)
