/*
 * Acts as a callback that, depending on kind, either re-reads the indication from the composition
 * and swaps the owner's indication delegate, or fires the owner's click handler. Both paths work
 * only through the shared owner node's fields.
 */
package app.dispatch3

import androidx.compose.foundation.LocalIndication
import androidx.compose.ui.node.currentValueOf

// Kind 0 refreshes the node's indication factory from LocalIndication; any other kind runs the click action.
class IndicationUpdater(val owner: ClickableNodeBase, val kind: Int) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val node = owner
                val indication = node.currentValueOf(
                    LocalIndication
                )
                // Any indication that is not an IndicationNodeFactory casts to null here and is
                // reported below with its description.
                val factory = indication as? IndicationNodeFactory
                if (factory == null) {
                    v.a_2.a(
                        "clickable only supports IndicationNodeFactory instances provided to " +
                            "LocalIndication, but Indication was provided instead. Either " +
                            "migrate the Indication implementation to implement IndicationNodeFactory, " +
                            "or use the other clickable overload that takes an Indication parameter, " +
                            "and explicitly pass LocalIndication.current there. You can also use " +
                            "ComposeFoundationFlags.isNonComposedClickableEnabled to temporarily " +
                            "opt-out; note that this flag will be removed in a future release and is " +
                            "only intended to be a temporary migration aid. The Indication instance provided here " +
                            "was: $indication"
                    )
                }
                val oldFactory = node.indicationFactory
                node.indicationFactory = factory
                // A first assignment (old factory null) or an unchanged factory leaves the
                // existing indication node untouched.
                if (oldFactory != null && factory != oldFactory) {
                    val oldIndicationInstance = node.indicationNode
                    // With lazy creation and no node yet there is nothing to replace; otherwise
                    // the node is rebuilt.
                    if (oldIndicationInstance != null || !node.createIndicationLazily) {
                        if (oldIndicationInstance != null) {
                            // The stale delegate is detached and indicationNode cleared before
                            // initializeIndication runs.
                            node.removeDelegate(
                                oldIndicationInstance
                            )
                        }
                        node.indicationNode = null
                        node.initializeIndication()
                    }
                }
                return Unit
            }
            else -> {
                val node = owner
                node.onClick.invoke()
                // Kind 0 returns Unit, while the click path returns true after onClick has run.
                return true
            }
        }
    }
}
