package app.sync3

import app.assistant.Match
import assistant.AssistantProduct
import assistant.MarketResult

/**
 * The product comparison screen: the source product, the query searched on the other
 * marketplaces, each marketplace's result, the streamed summary and the matches.
 */
data class ProductComparisonUiState(
    val product: AssistantProduct,
    val inputText: String = "",
    val markets: List<MarketResult> = emptyList(),
    val summary: String = "",
    val matches: List<Match> = emptyList(),
    val loading: Boolean = true,
    val error: String? = null,
)
