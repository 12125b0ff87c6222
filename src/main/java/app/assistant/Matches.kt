package app.assistant

import assistant.AssistantProduct
import assistant.ReportViewModel

/** The comparison stream's "matches" event: the found products that match the source one. */
data class Matches(
    val items: List<Match>,
) : ReportViewModel

/** One found product with its match score and the notes that explain it. */
data class Match(
    val product: AssistantProduct,
    val score: Int,
    val notes: List<String>,
)
