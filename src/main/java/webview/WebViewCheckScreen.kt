package webview

import android.annotation.SuppressLint
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.webcheck.DismissEvent
import app.webcheck.ResultReceived
import app.webcheck.WebViewCheckViewModel
import app.webview.WebViewReleaser
import com.vffin.browsershell.R

/** The app's asset origin the check page is served from (WebViewAssetLoader's default domain). */
private const val CHECK_ORIGIN = "https://appassets.androidplatform.net"
private const val CHECK_PAGE = "$CHECK_ORIGIN/assets/bridge/index.html"

/** The WebView check route: the check screen over its ViewModel. */
@Composable
fun WebViewScreen(viewModel: WebViewCheckViewModel = hiltViewModel()) {
    WebViewCheckScreen(viewModel)
}

/**
 * Loads the bundled check page (assets/bridge) through the asset loader and lists what it reports
 * through the "AndroidProbe" message listener: listener, document-start script, storage, cookies,
 * sub-resources and the iframe. Each line reads "<main|iframe>: <text> · <origin host>".
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewCheckScreen(viewModel: WebViewCheckViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    BackHandler { viewModel.onEvent(DismissEvent) }
    // The check's WebView is destroyed when the screen leaves.
    val checkView = remember { mutableStateOf<WebView?>(null) }
    DisposableEffect(Unit) { WebViewReleaser(checkView, 0) }
    Column(Modifier.fillMaxSize().systemBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.webview_check_title), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            TextButton(onClick = { viewModel.onEvent(DismissEvent) }) {
                Text(stringResource(R.string.webview_check_close))
            }
        }
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    val report: (String) -> Unit = { viewModel.onEvent(ResultReceived(it)) }
                    val assets = WebViewAssetLoader.Builder()
                        .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
                        .build()
                    webViewClient = object : WebViewClient() {
                        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                            assets.shouldInterceptRequest(request.url)

                        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                            report("FAIL: ${request.url.lastPathSegment}: ${error.errorCode} ${error.description}")
                        }
                    }
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                        WebViewCompat.addWebMessageListener(this, "AndroidProbe", setOf(CHECK_ORIGIN)) { _, message, origin, isMainFrame, _ ->
                            report("${if (isMainFrame) "main" else "iframe"}: ${message.data} · ${origin.host}")
                        }
                    } else {
                        report("WEB_MESSAGE_LISTENER: unsupported")
                    }
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
                        WebViewCompat.addDocumentStartJavaScript(this, "window.__earlyProbe = true;", setOf(CHECK_ORIGIN))
                    } else {
                        report("DOCUMENT_START_SCRIPT: unsupported")
                    }
                    loadUrl(CHECK_PAGE)
                }.also { checkView.value = it }
            },
            modifier = Modifier.fillMaxWidth().height(160.dp),
        )
        LazyColumn(Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp)) {
            items(uiState.results) { line ->
                Text(line, Modifier.padding(vertical = 4.dp), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
