package app.imageload

import android.app.Activity
import android.view.ViewGroup
import app.webview.WebDiagnosticHost
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow collector that forwards each value to a bound method of [target], chosen by [kind]:
 * `0` calls [AsyncImagePainter.updateState], any other kind calls [WebDiagnosticHost.moveTo].
 * Two adapters are equal when they forward to the same bound method.
 */
class CallbackAdapter(
    val kind: Int,
    val target: Any,
) : FlowCollector<Any?>, FunctionAdapter {
    override suspend fun emit(value: Any?) {
        when (kind) {
            // For kind 0, a value that is not a PainterState throws ClassCastException.
            0 -> (target as AsyncImagePainter).updateState(value as PainterState)
            else -> {
                // A null activity only detaches the WebView and resets its context.
                val activity = value as Activity?
                (target as WebDiagnosticHost).run {
                    // Detach the hidden WebView from its current parent, if any.
                    (hiddenWebView.parent as? ViewGroup)?.removeView(hiddenWebView)

                    // Use the activity as base context, or the plain context when there is none.
                    contextWrapper.setBaseContext(activity ?: context)

                    // The removal above must come first, because addView throws when the view
                    // still has a parent. Without an activity or pending items, the view stays
                    // detached.
                    if (activity != null && pending.isNotEmpty()) {
                        // Insert as the first child, filling the activity's content view.
                        activity.findViewById<ViewGroup>(android.R.id.content)
                            .addView(
                                hiddenWebView,
                                0,
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                ),
                            )
                    }
                }
            }
        }
    }

    /**
     * Must pick the same method per kind as emit, or equality would not match behaviour.
     */
    override val functionDelegate: Function<*>
        get() = when (kind) {
            0 -> (target as AsyncImagePainter)::updateState
            else -> (target as WebDiagnosticHost)::moveTo
        }

    /**
     * Bound references are equal when both the receiver and the method match, so two adapters on
     * one target and kind are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is FlowCollector<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
