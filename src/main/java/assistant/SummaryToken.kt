/*
 * Report entry carrying one piece of summary text.
 */
package assistant

data class SummaryToken(
    val text: String,
) : ReportViewModel
