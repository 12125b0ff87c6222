package compat

import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo

/** The API 30 and 35 halves of the window and editor-info helpers. */
object VersionCompat {
    @JvmStatic
    fun setDecorFitsSystemWindows35(window: Window, decorFitsSystemWindows: Boolean) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows)
    }

    /** Below 35 the stable layout flag is also cleared when true and set otherwise. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun setDecorFitsSystemWindows30(window: Window, decorFitsSystemWindows: Boolean) {
        val decorView = window.decorView
        val visibility = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (decorFitsSystemWindows) {
            visibility and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv()
        } else {
            visibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        window.setDecorFitsSystemWindows(decorFitsSystemWindows)
    }

    @JvmStatic
    fun setSurroundingText30(info: EditorInfo, text: CharSequence) {
        info.setInitialSurroundingSubText(text, 0)
    }
}
