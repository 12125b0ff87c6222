package app.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** App-wide notice holder: a posted message is shown by the app shell as an overlay until
 *  it is dismissed. */
class NoticeBoard {
    private val state = MutableStateFlow<String?>(null)
    val flow: StateFlow<String?> = state.asStateFlow()
    /**
     * A newer notice replaces any notice still showing; only the latest is kept.
     */
    fun postNotice(text: String) { state.value = text }
    fun dismiss() { state.value = null }
}
