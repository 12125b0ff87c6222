/*
 * Handles activity results for MainActivity, with the branch fixed by the case number given at
 * construction. Case 0 records that notification permission was requested, logs the current
 * permission and syncs it. Case 1 ends a pending WebView file chooser and hands its callback the
 * chosen URIs. Any other case ends a pending permission prompt with the granted map. Both pending
 * values are cleared before their callbacks run, so a result that arrives with nothing pending is
 * dropped.
 */
package app.sync

import android.app.Activity
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.webview.FileRequest
import app.webview.PermissionPrompt
import ru.misaria.android.app.MainActivity

class MainActivityCallback(
    val activity: MainActivity,
    val case: Int
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (case) {
            0 -> {
                activity.markNotificationPermissionRequested.preferences.value
                    .edit().putBoolean("requested", true).apply()
                activity.logNotification(activity.getNotificationPermission(), "home")
                activity.appSync.syncNotificationPermission()
            }
            1 -> {
                val activityResult = result as ActivityResult
                val resultCode = activityResult.resultCode
                val webChrome = activity.webChrome
                // The flag is reset before the null check, so it clears even when no request is
                // pending.
                webChrome.isChoosingFile = false
                val request = webChrome.fileRequest.value as FileRequest?
                if (request != null) {
                    webChrome.fileRequest.value = null
                    val uris = WebChromeClient.FileChooserParams.parseResult(resultCode, activityResult.data)
                    // The capture URI only stands in when the chooser succeeded without returning files.
                    var captureUri = request.captureUri
                    // For example, RESULT_CANCELED with a capture URI set makes captureUri null,
                    // so the callback receives whatever parseResult gave.
                    if (captureUri == null || resultCode != Activity.RESULT_OK || uris != null && uris.isNotEmpty()) {
                        captureUri = null
                    }
                    // The capture URI is used only when parseResult returned null. An empty array
                    // is passed through as is, and if both are null the callback receives null.
                    request.callback.onReceiveValue(uris ?: captureUri?.let { arrayOf(it) })
                }
            }
            else -> {
                val status = result as Map<String, Boolean>
                val webChrome = activity.webChrome
                webChrome.isRequestingPermission = false
                val prompt = webChrome.permissionPrompt.value as PermissionPrompt?
                if (prompt != null) {
                    webChrome.permissionPrompt.value = null
                    prompt.callback(status)
                }
            }
        }
    }
}
