/*
 * Immutable snapshot of received result texts, oldest first, published by WebViewCheckViewModel.
 */
package app.webcheck

data class WebViewCheckUiState(
    val results: List<String>,
)
