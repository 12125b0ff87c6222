/*
 * Serves WebView requests from the app's bundled assets by matching each request against
 * registered authority and path-prefix entries. For the first entry that matches, the prefix is
 * stripped, the asset is opened as a stream and returned with a MIME type taken from the path.
 * Streams for .svgz assets are gunzipped first. Requests with no match get an empty 404 response.
 * Load errors are sent as text to the reporter held in the State.
 */
package app.webview

import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.State
import app.purchase.CoreModule
import assetloader.PathRegistry
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.GZIPInputStream

class AssetLoaderClient(
    val pathHandlers: PathRegistry,
    val errorReporter: State<(String) -> Unit>
) : WebViewClient() {
    /**
     * The State is read on each error, so the current reporter lambda is the one called.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        errorReporter.value.invoke("FAIL: ${request.url.lastPathSegment}: ${error.errorCode} ${error.description}")
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val uri = request.url
        return pathHandlers.handlers.firstNotNullOfOrNull { entry ->
            // Only https requests on the registered authority and path prefix are served
            val handler = when {
                uri.scheme == "http" || (uri.scheme != "http" && uri.scheme != "https") -> null
                uri.authority != entry.authority -> null
                !uri.path!!.startsWith(entry.prefix) -> null
                else -> entry.handler
            } ?: return@firstNotNullOfOrNull null

            // The prefix is compiled as a regex, and its first match is removed.
            val path = uri.path!!.replaceFirst(entry.prefix.toRegex(), "")
            try {
                // Asset names are relative, so a leading slash is dropped
                val assetPath = if (path.length > 1 && path[0] == '/') path.substring(1) else path
                var stream: InputStream = handler.coreModule.context.assets.open(assetPath, 2)
                if (assetPath.endsWith(".svgz")) {
                    stream = GZIPInputStream(stream)
                }
                val mimeType = CoreModule.mimeTypeOf(path)
                WebResourceResponse(mimeType, null, stream)
            } catch (e: IOException) {
                Log.e("WebViewAssetLoader", "Error opening asset path: $path", e)
                WebResourceResponse(null, null, null)
            }
        } ?: WebResourceResponse(
            "text/plain",
            "UTF-8",
            404,
            "Not Found",
            emptyMap(),
            ByteArrayInputStream(byteArrayOf())
        )
    }
}
