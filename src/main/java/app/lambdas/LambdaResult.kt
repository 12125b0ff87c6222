@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the library's internal members, as its own code uses them

package app.lambdas

import androidx.activity.compose.ActivityResultLauncherHolder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.window.PopupLayout

/**
 * What a disposable effect leaves behind; kind says what [target] is and how it is released.
 */
internal class LambdaResult(
    val kind: Int,
    val target: Any?,
) : DisposableEffectResult {
    override fun dispose() {
        when (kind) {
            // The launcher registered under the effect's key is unregistered.
            3 -> (target as ActivityResultLauncherHolder<*>).unregister()
            else -> {
                // The popup's composition is disposed before its view leaves the window.
                val popup = target as PopupLayout
                popup.disposeComposition()
                popup.dismiss()
            }
        }
    }
}
