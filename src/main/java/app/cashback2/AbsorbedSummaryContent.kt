package app.cashback2

/** What a guest's purchases brought into the signed-in account: its [rows] and an optional [note]. */
data class AbsorbedSummaryContent(val rows: List<AbsorbedSummaryRow>, val note: String?)

/** One line of the summary: orders in transit, cashback pending or credited. */
data class AbsorbedSummaryRow(val kind: SummaryRowKind, val title: String, val value: String)

enum class SummaryRowKind {
    ORDERS,
    PENDING,
    CREDITED,
}
