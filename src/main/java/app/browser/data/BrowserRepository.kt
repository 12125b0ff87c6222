package app.browser.data

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The browser's last link failure: set when opening a link fails, read by the home screen, which
 * shows it until a null clears it.
 */
class BrowserRepository {
    val lastError = MutableStateFlow<String?>(null)
}
