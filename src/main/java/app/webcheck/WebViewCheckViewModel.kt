/*
 * Keeps a rolling list of received result texts in a read-only StateFlow and forwards dismissal to
 * the navigator.
 */
package app.webcheck

import androidx.lifecycle.ViewModel
import app.navigation.Navigator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class WebViewCheckViewModel(
    private val navigator: Navigator,
) : ViewModel() {

    private val mutableState = MutableStateFlow(WebViewCheckUiState(results = emptyList()))
    val uiState = mutableState.asStateFlow()

    fun onEvent(event: ViewEvent) = when (event) {
        DismissEvent -> navigator.goBack()
        is ResultReceived -> mutableState.update {
            // Appends the new text and keeps only the last MAX_RESULTS. With 12 stored, a 13th
            // drops the oldest.
            WebViewCheckUiState(results = (it.results + event.text).takeLast(MAX_RESULTS))
        }
    }

    companion object {
        private const val MAX_RESULTS = 12
    }
}
