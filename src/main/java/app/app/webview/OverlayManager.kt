/*
 * Keeps three tab-tagged slots for a pending file request, a permission prompt and a fullscreen
 * view, each built with a lambda that cancels or hides the value it holds. showOverlay puts a view
 * over the whole window, hides the system bars and registers a back callback that leads to
 * dispose. requestPermissions checks Android grants and either answers at once or stores a prompt
 * and starts the permission launcher. releaseTab clears only the slots whose stored tabId matches.
 * The activity and launchers must be set beforehand, or requests are denied and overlays are
 * skipped.
 */
package app.webview

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import android.content.Intent
import ru.misaria.android.app.MainActivity
import app.shell.support.TaggedHolder

/**
 * Manages native overlays that sit on top of WebView:
 * - Fullscreen views
 * - Runtime permission prompts
 *
 * Each overlay is kept in a slot tagged with its tab id and released through [releaseTab].
 */
class OverlayManager {

    // ---- Slots ----

    val fileRequest = TaggedHolder({ it: Any? -> (it as FileRequest).callback.onReceiveValue(null) }, 0)
    /**
     * The release lambda casts the held value to PermissionPrompt and cancels it, so only that
     * type may be stored here.
     */
    val permissionPrompt = TaggedHolder({ it: Any? -> (it as PermissionPrompt).cancel() }, 0)
    val fullscreenSlot = TaggedHolder({ it: Any? -> (it as Fullscreen).callback.onCustomViewHidden() }, 0)

    // ---- Internal references ----

    /** Cached for permission launcher & insets during fullscreen. */
    var activity: MainActivity? = null
    var mediaLauncher: ActivityResultLauncher<Intent>? = null
    /** Launcher for web runtime permission requests. */
    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * The back callback from the latest showOverlay is held so that the next showOverlay or
     * removeOverlay can remove it before back presses pile up.
     */
    var fullscreenListener: OnBackPressedCallback? = null

    var isChoosingFile = false
    /**
     * Set just before launching, and reset in this code only when the launch throws; while it is
     * true, each new request is denied at once.
     */
    var isRequestingPermission = false

    // ---- Fullscreen ----

    fun showOverlay(view: View) {
        // Without an activity there is no window to attach to, so the view is left where it is.
        val act = activity ?: return

        // Detach from current parent if needed
        (view.parent as? ViewGroup)?.removeView(view)

        // Add to Activity root view
        val decorView = act.window.decorView as ViewGroup
        // MATCH_PARENT on the decor view covers the entire window, including the area the system
        // bars leave once hidden.
        decorView.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))

        // Switch system bars for fullscreen
        val window = act.window
        val keyboardController = decorView
        val sdk = Build.VERSION.SDK_INT
        val insetsController = if (sdk >= 35) {
            WindowInsetsControllerCompat(window, keyboardController)
        } else if (sdk >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat(window, keyboardController)
        } else {
            WindowInsetsControllerCompat(window, keyboardController)
        }
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.systemBars())

        // Give focus to fullscreen view
        view.requestFocus()

        // Dismiss callback on back
        fullscreenListener?.remove()
        // Enabled from the start; the dispatcher runs the most recently added enabled callback
        // first, so back leaves fullscreen before any other handler sees it.
        val fsCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dispose()
            }
        }
        // Tying the callback to the activity's lifecycle drops it when the activity is destroyed.
        act.onBackPressedDispatcher.addCallback(act, fsCallback)
        fullscreenListener = fsCallback
    }

    // ---- Permission handling ----

    fun requestPermissions(
        tabId: String,
        androidPermissions: Array<String>,
        onGranted: () -> Unit,
        onDenied: () -> Unit,
    ) {
        val act = activity
        if (act == null) {
            onDenied()
            return
        }
        // Only one prompt can be pending, so a second request is denied rather than queued.
        if (isRequestingPermission) {
            onDenied()
            return
        }

        // A single missing permission launches the whole array; for example, camera granted but
        // microphone missing still asks for both.
        val missing = androidPermissions.any { perm ->
            ContextCompat.checkSelfPermission(act, perm) !=
                android.content.pm.PackageManager.PERMISSION_GRANTED
        }

        if (missing) {
            // Clears any prompt still held before storing the new one.
            permissionPrompt.consume()
            permissionPrompt.secondary = PermissionPrompt(tabId, { granted -> if (granted) onGranted() else onDenied() }, onDenied)
            try {
                isRequestingPermission = true
                (permissionLauncher ?: error("No permission launcher")).launch(androidPermissions)
            } catch (e: Throwable) {
                // Resetting the flag and clearing the prompt keeps a failed launch, such as a null
                // launcher, from blocking every later request.
                isRequestingPermission = false
                permissionPrompt.consume()
            }
        } else {
            // When everything is already granted, no prompt is stored and the callback runs
            // synchronously.
            onGranted()
        }
    }

    // ---- Release ----

    /** Clears the permission/fullscreen slots tied to this tab. */
    fun releaseTab(tabId: String) {
        // With an empty slot the nullable cast yields null, the comparison is false, and the slot
        // is left untouched.
        if ((fileRequest.secondary as FileRequest?)?.tabId == tabId) {
            fileRequest.consume()
        }
        if ((permissionPrompt.secondary as PermissionPrompt?)?.tabId == tabId) {
            permissionPrompt.consume()
        }
        if ((fullscreenSlot.secondary as Fullscreen?)?.tabId == tabId) {
            // dispose is used instead of a bare consume so the system bars and the back callback
            // are restored as well.
            dispose()
        }
    }

    /** Leaves fullscreen and clears the fullscreen slot. */
    fun dispose() {
        // removeOverlay reads the view from the slot, so it must run before consume clears it.
        removeOverlay()
        fullscreenSlot.consume()
    }

    fun removeOverlay() {
        (fullscreenSlot.secondary as Fullscreen?)?.let { overlay ->
            (overlay.view.parent as? ViewGroup)?.removeView(overlay.view)
        }
        // With no activity the bars stay as they are, but the back callback below is still
        // removed.
        activity?.let { act ->
            // Restore system bars
            val window = act.window
            val keyboardController = act.window.decorView
            val sdk = Build.VERSION.SDK_INT
            val insetsController = if (sdk >= 35) {
                WindowInsetsControllerCompat(window, keyboardController)
            } else if (sdk >= Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat(window, keyboardController)
            } else {
                WindowInsetsControllerCompat(window, keyboardController)
            }
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
        fullscreenListener?.remove()
        fullscreenListener = null
    }
}
