package webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewCompat
import app.theme.AppTheme
import app.ui3.WebMessageListener
import app.webcheck.DismissEvent
import app.webcheck.ResultReceived
import app.webcheck.WebViewCheckViewModel
import com.vffin.browsershell.R

/**
 * The WebView check destination (WebViewCheckRoute): loads the bridge page from the app's assets
 * and lists the lines it posts back (at most the newest twelve, kept by [WebViewCheckViewModel]).
 */
@Composable
fun WebViewCheckScreen(viewModel: WebViewCheckViewModel = hiltViewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // Every message of the page becomes one result line.
    val bridgeState = rememberUpdatedState<(Any?) -> Unit> { text -> viewModel.onEvent(ResultReceived(text as String)) }
    val viewState = remember { mutableStateOf<WebView?>(null) }
    DisposableEffect(Unit) {
        onDispose { viewState.value?.destroy() }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().height(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = stringResource(R.string.webview_check_title), style = AppTheme.typography.title)
            IconButton(
                onClick = { viewModel.onEvent(DismissEvent) },
                modifier = Modifier.align(Alignment.CenterStart).size(48.dp),
            ) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        }
        for (line in uiState.results) {
            Text(text = line, style = AppTheme.typography.bodySmall)
        }
        AndroidView(
            factory = BridgeProbeViewFactory(viewState, bridgeState),
            modifier = Modifier.fillMaxWidth().height(200.dp),
        )
    }
}

/** The kind-19 branch of app/core/DispatchLambda (which stays out of the build: see README). */
class BridgeProbeViewFactory(
    private val viewState: MutableState<WebView?>,
    private val bridgeState: State<(Any?) -> Unit>,
) : (Context) -> WebView {
    @SuppressLint("SetJavaScriptEnabled")
    override fun invoke(context: Context): WebView {
        val view = WebView(context)
        viewState.value = view
        // JavaScript is required by the bridge page. File access stays off because local
        // assets are served through the /assets/ handler under the page's https origin.
        view.settings.javaScriptEnabled = true
        view.settings.allowFileAccess = false
        val loader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
            .build()
        view.webViewClient = BridgeWebViewClient(loader, bridgeState)
        // The message listener and the document-start script are both limited to the same
        // origin the page is loaded from below.
        WebViewCompat.addWebMessageListener(
            view,
            "AndroidProbe",
            setOf("https://appassets.androidplatform.net"),
            WebMessageListener(bridgeState),
        )
        WebViewCompat.addDocumentStartJavaScript(
            view,
            "window.__earlyProbe = true;",
            setOf("https://appassets.androidplatform.net"),
        )
        // The page is loaded only after the client, listener and script are installed, so
        // the first load already goes through them.
        view.loadUrl("https://appassets.androidplatform.net/assets/bridge/index.html")
        return view
    }
}

/**
 * Serves the bridge page and its sub-resources from the app's assets; a resource that fails to
 * load is reported as a result line.
 */
private class BridgeWebViewClient(
    private val loader: WebViewAssetLoader,
    private val bridgeState: State<(Any?) -> Unit>,
) : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        loader.shouldInterceptRequest(request.url)

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        bridgeState.value("load error: ${request.url.lastPathSegment} ${error.description}")
    }
}
