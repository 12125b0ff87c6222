/*
 * Report entry giving a market's result count and whether its lookup failed.
 */
package assistant

data class MarketResult(
    val market: String,
    val count: Int,
    val failed: Boolean,
) : ReportViewModel
