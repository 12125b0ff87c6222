/*
 * Finds the OnBackPressedDispatcherOwner for the current composition from three sources in order,
 * stopping at the first non-null one. It tries the composition local, then tags on the view tree
 * walking up from the local view, then the context chain with each ContextWrapper layer unwrapped.
 * If none of them yields an owner, the result is null.
 */
package app.ui3

import android.content.ContextWrapper
import android.view.View
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import com.vffin.browsershell.R

object BackDispatcherLocator {

    /**
     * The default comes from NULL_PROVIDER_ALT, which returns null, so unless a value is provided
     * the lookup falls through to the view and context searches.
     */
    val BACK_DISPATCHER_LOCAL = compositionLocalOf<OnBackPressedDispatcherOwner?> {
        UuidSupplier.NULL_PROVIDER_ALT.invoke() as OnBackPressedDispatcherOwner?
    }

    @Composable
    fun findBackDispatcher(): OnBackPressedDispatcherOwner? {
        val dispatcher = BACK_DISPATCHER_LOCAL.current
            ?: run {
                var current: View? = LocalView.current
                while (current != null) {
                    val owner = current.getTag(R.id.view_tree_on_back_pressed_dispatcher_owner)
                        as? OnBackPressedDispatcherOwner
                    if (owner != null) return@run owner
                    // The walk ends when a parent is not a View, such as the view root.
                    current = current.parent as? View
                }
                null
            }
            ?: run {
                var context = LocalContext.current
                while (context is ContextWrapper) {
                    if (context is OnBackPressedDispatcherOwner) {
                        return@run context
                    }
                    context = context.baseContext
                }
                null
            }
        return dispatcher
    }
}
