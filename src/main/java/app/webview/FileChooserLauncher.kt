package app.webview

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.WebChromeClient

/**
 * Opens the system chooser for a page's pending file request (the slot in [chrome]). For image
 * requests a camera capture is offered beside the files; its target goes into the request's
 * captureUri, which the activity result hands back when the chooser returns no files.
 */
class FileChooserLauncher(
    private val wantsImage: Boolean,
    private val chrome: OverlayManager,
    private val activity: Activity,
    private val params: WebChromeClient.FileChooserParams,
    private val tabId: String,
) : () -> Unit {

    override fun invoke() {
        val request = chrome.fileRequest.secondary as FileRequest?
        // The request was answered or replaced by another tab's meanwhile.
        if (request == null || request.tabId != tabId) return
        val launcher = chrome.mediaLauncher
        if (launcher == null) {
            chrome.fileRequest.consume()
            return
        }
        val chooser = Intent.createChooser(params.createIntent(), null)
        if (wantsImage) {
            val target = runCatching { newCaptureUri() }.getOrNull()
            if (target != null) {
                request.captureUri = target
                val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, target)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
            }
        }
        try {
            chrome.isChoosingFile = true
            launcher.launch(chooser)
        } catch (e: Throwable) {
            // Without a chooser the page gets a cancelled choice and may ask again.
            chrome.isChoosingFile = false
            chrome.fileRequest.consume()
        }
    }

    private fun newCaptureUri(): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "upload_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        return activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }
}
