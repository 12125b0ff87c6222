package flows

import android.app.Activity
import app.webview.WebDiagnosticHost
import kotlinx.coroutines.flow.FlowCollector

/**
 * The kind-1 branch of app/imageload/CallbackAdapter: forwards each activity of the host's
 * lifecycle flow to [WebDiagnosticHost.moveTo], which re-parents or detaches the hidden WebView.
 * [kind] is always 1 here.
 */
class HostStateCollector(private val kind: Int, private val host: WebDiagnosticHost) : FlowCollector<Activity?> {
    override suspend fun emit(value: Activity?) = host.moveTo(value)
}
