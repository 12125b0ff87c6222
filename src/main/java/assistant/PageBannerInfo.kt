/*
 * Data holder for a page banner: a required url plus an optional title, description, image url,
 * product and domain.
 */
package assistant

public data class PageBannerInfo(
    val url: String,
    val title: String?,
    val description: String?,
    val imageUrl: String?,
    val product: BannerProduct?,
    val domain: String?,
)
