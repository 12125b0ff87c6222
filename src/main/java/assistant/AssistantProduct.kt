/*
 * Describes one listed product; only id and name are required, and price, score and rating stay
 * text.
 */
package assistant

import kotlinx.serialization.Serializable

/**
 * Fields absent from decoded input take their defaults.
 */
@Serializable
public data class AssistantProduct(
    public val id: String,
    public val name: String,
    public val url: String? = null,
    public val imageUrl: String? = null,
    public val shop: String? = null,
    public val price: String? = null,
    public val oldPrice: String? = null,
    public val score: String? = null,
    public val rating: String? = null,
    public val reviews: Int = 0,
    public val verdict: String? = null,
    public val best: Boolean = false,
    public val brand: String? = null,
) {
    /**
     * The empty companion lets extensions be called on the type.
     */
    public companion object
}
