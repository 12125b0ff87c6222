/*
 * Packs the arguments of one of two deferred UI actions into one function object and runs it when
 * invoked. Each constructor fixes kind and stores its arguments in the same six untyped fields.
 * invoke casts them back by kind. Kind 0 registers an activity-result contract with a registry and
 * stores the launcher in its holder. Any other kind shows a popup and applies its parameters.
 * Either branch returns a LambdaResult with a code and the updated object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the library's internal members, as its own code uses them

package app.ui3

import androidx.activity.compose.ActivityResultLauncherHolder
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.State
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupLayout
import androidx.compose.ui.window.PopupProperties
import app.lambdas.LambdaResult

/**
 * The meaning of owner, host, callback, state and key depends on kind, so they must match the
 * casts in invoke.
 */
internal class SavedStateRegistrar private constructor(
    val kind: Int,
    val owner: Any?,
    val host: Any?,
    val key: String,
    val callback: Any?,
    val state: Any?,
) : (Any?) -> Any? {
    constructor(
        holder: ActivityResultLauncherHolder<Any?>,
        registry: ActivityResultRegistry,
        key: String,
        contract: ActivityResultContract<*, *>,
        state: State<*>,
    ) : this(0, holder, registry, key, contract, state)

    /**
     * Fields are not in parameter order: host holds onDismissRequest, key holds testTag, callback
     * holds properties and state holds layoutDirection.
     */
    constructor(
        popup: PopupLayout,
        onDismissRequest: () -> Unit,
        properties: PopupProperties,
        testTag: String,
        layoutDirection: LayoutDirection,
    ) : this(1, popup, onDismissRequest, testTag, properties, layoutDirection)

    /**
     * The argument is ignored in both branches.
     */
    override fun invoke(other: Any?): Any? {
        // Only 0 selects registration; every other kind takes the popup branch.
        when (kind) {
            0 -> {
                val holder = owner as ActivityResultLauncherHolder<Any?>
                val registry = host as ActivityResultRegistry
                // The result listener is built from the stored state, not from the argument.
                val listener = WebMessageListener(state as State<*>)
                // Each call registers under the same key and replaces the holder's launcher.
                holder.launcher = registry.register(
                    key,
                    callback as ActivityResultContract<Any?, Any?>,
                    listener,
                )
                return LambdaResult(3, holder)
            }

            else -> {
                val popup = owner as PopupLayout
                // The view is added before updateParameters is called with the dismiss callback, properties, tag
                // and layout direction.
                popup.show()
                popup.updateParameters(host as () -> Unit, callback as PopupProperties, key, state as LayoutDirection)
                return LambdaResult(10, popup)
            }
        }
    }
}
