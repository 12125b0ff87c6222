/*
 * Handles WebView chrome callbacks for one tab and routes them through the shared chrome object
 * reached via session.manager. Geolocation, media permissions, fullscreen views and file choosers
 * each check that the tab is still attached before acting. When a check fails, the page gets an
 * explicit refusal. Pending work is stored in the chrome's permissionPrompt, fullscreenSlot and
 * fileRequest holders, and is later released through consume(). Progress and fullscreen flags are
 * written into session.stateFlow for observers.
 */
package app.webview

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import app.browser3.SameOriginChecker
import kotlinx.coroutines.flow.update

internal class TabChromeClient(
    private val session: TabNavigator,
) : WebChromeClient() {
    /**
     * Returning false tells WebView that no popup window was created, so window.open and target
     * links never open a new window.
     */
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message,
    ): Boolean = false

    override fun onHideCustomView() {
        session.manager.chrome.dispose()
        session.resetState()
    }

    /**
     * Every early exit answers with allow=false and retain=false, so the page is never left
     * waiting for a decision.
     */
    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback,
    ) {
        val tabId = session.tabId
        val manager = session.manager
        if (!manager.isTabAttached(tabId)) {
            callback.invoke(origin, false, false)
            return
        }
        val webView = manager.getWebView(tabId)
        if (webView == null) {
            callback.invoke(origin, false, false)
            return
        }
        val chrome = manager.chrome
        // Only the page's own origin may ask for location
        if (!SameOriginChecker.isSameOrigin(origin, webView.url ?: "")) {
            callback.invoke(origin, false, false)
            return
        }
        // Both location permissions are requested together. On grant, retain=false is passed, so
        // WebView asks again on the next request instead of remembering the choice.
        chrome.requestPermissions(
            tabId = tabId,
            androidPermissions =
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            onGranted = { callback.invoke(origin, true, false) },
            onDenied = { callback.invoke(origin, false, false) },
        )
    }

    override fun onProgressChanged(
        view: WebView,
        newProgress: Int,
    ) {
        // WebView reports progress from 0 to 100, and it is scaled to a fraction. For example, 45
        // becomes 0.45f.
        session.stateFlow.update { it.copy(progress = newProgress / 100f) }
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        val tabId = session.tabId
        val manager = session.manager
        if (!manager.isTabAttached(tabId)) {
            request.deny()
            return
        }
        val webView = manager.getWebView(tabId)
        if (webView == null) {
            request.deny()
            return
        }
        val chrome = manager.chrome
        // Turning the resources into a set drops duplicates. An empty request yields an empty
        // grant set and is denied below.
        val resources = request.resources.toSet()
        // The request is mapped only when every requested resource is supported
        val grantableAndroidPermissions: Set<String> =
            if (resources.isNotEmpty() && resources.all { it in SameOriginChecker.mediaPermissions }) {
                // Video capture maps to CAMERA, and every other supported resource maps to
                // RECORD_AUDIO. For example, [video, audio] becomes {CAMERA, RECORD_AUDIO}.
                // LinkedHashSet keeps the request order.
                resources.mapTo(LinkedHashSet()) { resource ->
                    when (resource) {
                        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                        else -> Manifest.permission.RECORD_AUDIO
                    }
                }
            } else {
                emptySet()
            }
        // A prompt is shown only if the origin matches the tab's current page and at least one
        // Android permission was mapped.
        if (SameOriginChecker.isSameOrigin(request.origin.toString(), webView.url ?: "") &&
            grantableAndroidPermissions.isNotEmpty()
        ) {
            chrome.requestPermissions(
                tabId = tabId,
                androidPermissions = grantableAndroidPermissions.toTypedArray(),
                onGranted = { request.grant(request.resources) },
                onDenied = request::deny,
            )
            return
        }
        request.deny()
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest) {
        val chrome = session.manager.chrome
        val tabId = session.tabId
        val pending = chrome.permissionPrompt
        // The prompt is consumed only if it belongs to this tab. The nullable cast makes an empty
        // slot compare as null, which never equals tabId.
        if ((pending.secondary as PermissionPrompt?)?.tabId == tabId) {
            pending.consume()
        }
    }

    override fun onShowCustomView(
        view: View,
        callback: CustomViewCallback,
    ) {
        val tabId = session.tabId
        val manager = session.manager
        if (!manager.isTabAttached(tabId)) {
            callback.onCustomViewHidden()
            return
        }
        val chrome = manager.chrome
        // Any existing custom view is disposed first. The new view is then stored with its
        // callback, overlaid, and flagged in state.
        chrome.dispose()
        chrome.fullscreenSlot.secondary = Fullscreen(tabId, view, callback)
        chrome.showOverlay(view)
        session.stateFlow.update { it.copy(showing = true) }
    }

    /**
     * Every path returns true, meaning this client now owns filePathCallback. Each rejection sends
     * null so WebView can open a chooser again later.
     */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>?>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        val tabId = session.tabId
        val manager = session.manager
        if (!manager.isTabAttached(tabId)) {
            filePathCallback.onReceiveValue(null)
            return true
        }
        val chrome = manager.chrome
        val chooser = chrome.fileRequest
        // Only one chooser may be open at a time. A second request is answered with null at once,
        // and the first stays pending.
        if (chrome.isChoosingFile) {
            filePathCallback.onReceiveValue(null)
            return true
        }
        // The request is stored before the remaining checks so that each later refusal can release
        // it through consume().
        chooser.secondary = FileRequest(tabId, filePathCallback)
        val activity = chrome.activity

        if (activity == null || chrome.mediaLauncher == null) {
            chooser.consume()
            return true
        }
        val isSecureOrigin =
            runCatching {
                // Only https pages may pick files. A url that fails to parse counts as insecure.
                Uri.parse(webView.url).scheme == "https"
            }.getOrDefault(false)

        if (!isSecureOrigin) {
            chooser.consume()
            return true
        }
        val wantsImage = fileChooserParams.acceptTypes.any { it == "image/*" || it.startsWith("image/") }
        val launcher =
            FileChooserLauncher(
                wantsImage = wantsImage,
                chrome = chrome,
                activity = activity,
                params = fileChooserParams,
                tabId = tabId,
            )
        // Image capture needs the camera permission before the chooser opens
        if (wantsImage &&
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The chooser launches only after CAMERA is granted. A denial releases the pending
            // file request instead.
            chrome.requestPermissions(
                tabId = tabId,
                androidPermissions =
                    arrayOf(
                        Manifest.permission.CAMERA,
                    ),
                onGranted = { launcher.invoke() },
                onDenied = { chrome.fileRequest.consume() },
            )
            return true
        }
        launcher.invoke()
        return true
    }
}
