package app.assistant

/**
 * What the product report screen reports to its ViewModel.
 */
interface ProductReportEvent {
    data object Close : ProductReportEvent

    data object Retry : ProductReportEvent

    data object RetryReviewSummary : ProductReportEvent

    data object AskAboutReport : ProductReportEvent

    data object DiscussProduct : ProductReportEvent

    /** The comparison button: the product's prices at the other marketplaces. */
    data object SimilarClicked : ProductReportEvent

    data object CopyLink : ProductReportEvent

    data class OpenLink(val url: String) : ProductReportEvent

    data class OpenProductCard(val url: String) : ProductReportEvent
}
