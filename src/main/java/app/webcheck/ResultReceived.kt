/*
 * Carries one text result into WebViewCheckViewModel.onEvent.
 */
package app.webcheck

data class ResultReceived(val text: String) : ViewEvent
