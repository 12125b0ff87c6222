package app.sync3

/** What the product comparison screen reports to its ViewModel. */
interface ProductComparisonEvent

/** A found product's link was tapped. */
data class OpenUrl(val url: String) : ProductComparisonEvent
