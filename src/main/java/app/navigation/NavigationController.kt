package app.navigation

import app.browser3.SourceInput
import app.sync.AppSession
import state.SourceSubmitter

/**
 * The navigation the assistant and product screens get: the app router, and pages opened in the
 * browser tab through the pending-link channel after the router went back to the start screen.
 */
class NavigationController(
    val accountSync: Navigator,
    val hostResolver: AppSession,
    val retryPolicy: SourceSubmitter,
) {
    val router: Navigator
        get() = accountSync

    val browser: SourceSubmitter
        get() = retryPolicy

    val urlOpener: SourceSubmitter
        get() = retryPolicy

    /** Shows [url] in the browser: back to the start screen, then the link is queued for the tab. */
    fun openUrl(url: String, source: SourceInput) {
        router.popToStart()
        browser.submit(url, source)
    }

    fun close() {
        router.goBack()
    }
}
