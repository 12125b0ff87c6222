/*
 * Immutable snapshot of the product report screen, replaced through copy inside state.update by
 * the load, refresh and collector code.
 */
package app.assistant

import app.assistant.route.ReportError
import assistant.AssistantProduct
import assistant.ProductReport
import java.math.BigDecimal

internal data class ProductReportUiState(
    val product: AssistantProduct,
    val estimate: BigDecimal?,
    val report: ProductReport? = null,
    val loading: Boolean,
    val error: ReportError? = null,
    val summary: String = "",
    val summaryLoading: Boolean,
    val summaryFailed: Boolean = false,
    val source: String,
    val copiedUrl: String? = null,
    val copyFailed: Boolean = false,
    val showManualPrompt: Boolean = false,
)
