/*
 * Builds composable lambdas that wrap content in a Box that passes minimum constraints through.
 * containerContent reports the Box's global layout through a StateSetter on the shared state and
 * then shows the slot with a StateAction on that state. drawnContainer tags its Box with the
 * layout id Container and draws behind it through DispatchLambda, using the state's value, the
 * insets and the alignment from placement.
 */
package app.ui.container

import app.lambdas.StateAction
import alignment.alignmentOf
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.onGloballyPositioned
import app.browser2.StateSetter
import layout.Insets
import placement.Placement
import app.ui2.DispatchLambda

/** Box around [content] that reports its layout to [state] and shows [slot] after the content. */
internal fun containerContent(
    modifier: Modifier,
    state: MutableState<Any?>,
    content: @Composable () -> Unit,
    slot: ContainerSlot,
): @Composable () -> Unit = {
    Box(
        modifier.onGloballyPositioned(remember { StateSetter(state, 9) }),
        propagateMinConstraints = true,
    ) {
        content()
        // The slot comes after content, so it is drawn on top. remember keeps one StateAction
        // across recompositions.
        slot.Content(remember { StateAction(state, 8) })
    }
}

/** "Container" box that draws behind [content] using the value of [state]. */
internal fun drawnContainer(
    state: MutableState<Any?>,
    placement: Placement,
    insets: Insets,
    content: @Composable () -> Unit,
): @Composable () -> Unit = {
    Box(
        Modifier.layoutId("Container")
            .drawBehind(DispatchLambda(state::value, insets, alignmentOf(placement), 28)),
        propagateMinConstraints = true,
    ) {
        content()
    }
}
