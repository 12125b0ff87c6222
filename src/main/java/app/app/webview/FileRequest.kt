package app.webview

import android.net.Uri
import android.webkit.ValueCallback

/**
 * A page's pending file choice. [captureUri] is where a camera photo goes when the chooser offers
 * the camera; the activity result hands it back when the chooser returns no files.
 */
class FileRequest(
    val tabId: String,
    val callback: ValueCallback<Array<Uri>?>,
) {
    var captureUri: Uri? = null
}
