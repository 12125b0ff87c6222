/*
 * Holds product data for a comparison; only id and name are required, the rest default to null or
 * zero.
 */
package app.assistant.route

import kotlinx.serialization.Serializable

@Serializable
data class ProductComparisonRoute(
    val id: String,
    val name: String,
    val url: String? = null,
    val price: String? = null,
    val rating: String? = null,
    val reviews: Int = 0,
    val brand: String? = null,
)
