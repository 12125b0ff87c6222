/*
 * Function object whose constructor picks its use. Kind 0 registers an activity result launcher on
 * a registry and stores it in the holder; kind 1 adds a popup view to its container and configures
 * it. The result is a LambdaResult tagged 3 or 10, wrapping the holder or the popup.
 */
package app.ui3

import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import app.lambdas.LambdaResult

class SavedStateRegistrar private constructor(
    val kind: Int,
    val owner: Any?,
    val host: Any?,
    val key: String,
    val callback: Any?,
    val state: Any?,
) : (Any?) -> Any? {
    constructor(
        holder: LauncherHolder,
        registry: ActivityResultRegistry,
        key: String,
        contract: ActivityResultContract<*, *>,
        state: z0.y0_2<*>,
    ) : this(0, holder, registry, key, contract, state)

    /**
     * testTag is stored in key and properties in callback, and branch 1 casts them back in that
     * arrangement.
     */
    constructor(
        popup: l3.v_2,
        onDismissRequest: () -> Unit,
        properties: l3.y_2,
        testTag: String,
        layoutDirection: h3.m_2,
    ) : this(1, popup, onDismissRequest, testTag, properties, layoutDirection)

    override fun invoke(other: Any?): Any? {
        when (kind) {
            0 -> {
                val holder = owner as LauncherHolder
                val registry = host as ActivityResultRegistry
                // The listener reads the state's value on every result, so a later change to the
                // stored function takes effect without registering again.
                val listener = WebMessageListener(state as z0.y0_2<*>)
                holder.launcher = registry.register(
                    key,
                    callback as ActivityResultContract<Any?, Any?>,
                    listener,
                )
                return LambdaResult(3, holder)
            }

            else -> {
                val popup = owner as l3.v_2
                popup.n.addView(popup, popup.o)
                popup.l(host as () -> Unit, callback as l3.y_2, key, state as h3.m_2)
                return LambdaResult(10, popup)
            }
        }
    }
}
