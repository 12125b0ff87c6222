package app.webview

import android.webkit.WebView
import app.browser3.ProgressState
import app.progress.ProgressInteraction

/**
 * The kind-21 branch of app/core/DispatchLambda (which stays out of the build: see README), with
 * the kind-16 branch of app/browser/ActionRunnable it posts: the tab's page mode from the
 * "NativePageInteraction" listener goes into its progress state.
 */
class PageInteractionUpdate(
    private val navigator: TabNavigator,
    private val webView: WebView,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val interaction = p1 as ProgressInteraction
        val progress = navigator.stateFlow
        // The previous interaction is read before the update. This lets the post below
        // fire only on a change into CHALLENGE.
        val original = (progress.value as ProgressState).kind
        var value: Any?
        do {
            value = progress.value
        } while (!progress.compareAndSet(
                value as ProgressState,
                value.copy(kind = interaction),
            )
        )
        if (interaction == ProgressInteraction.CHALLENGE && original != interaction) {
            webView.post {
                // Scrolls to the top only while the progress state is CHALLENGE.
                if (navigator.stateFlow.value.kind == ProgressInteraction.CHALLENGE) {
                    webView.scrollTo(0, 0)
                }
            }
        }
        return Unit
    }
}
