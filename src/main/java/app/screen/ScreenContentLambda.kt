/*
 * Emits one layout node through the composer, configured with a measure policy built from the tab,
 * action callback and text settings, and then composes the selection handles and, in the cursor
 * state, a cursor handle. The node is created on first composition and reused afterwards. The
 * whole body is skipped when the changed flags mark the inputs as unchanged.
 */
package app.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import app.compose.TextFieldValue
import app.compose.TextSizeMeasurer
import app.state2.ScreenState
import app.unit.Density

internal class ScreenContentLambda(
    val screenState: ScreenState,
    val loader: Tab,
    val isEnabled: Boolean,
    val onAction: (Action) -> Unit,
    val colors: TextFieldValue,
    val typography: TextSizeMeasurer,
    val shapes: Density,
    val variant: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The body runs unless the low two bits of changed equal 2, the value that lets the
        // composer skip. When skipped, skipToGroupEnd keeps the slot table in step.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            val measurePolicy = ScreenMeasurePolicy(loader, onAction, colors, typography, shapes, variant)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalMap
            val modifier = composer.materializeModifier(Modifier)
            composer.startReusableNode()
            // inserting is true only while this group is composed for the first time, so the node
            // is created once and later passes reuse it.
            if (composer.inserting) {
                composer.createNode(ComposeUiNode.Constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is only pushed to the node when it is new or has changed.
            if (composer.inserting || composer.rememberedValue() != hashCode) {
                composer.updateRememberedValue(hashCode)
                composer.apply(hashCode, setCompositeKeyHash)
            }
            Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
            composer.endNode()
            // Handles are shown only when the handle state is not None, the layout coordinates
            // exist and are still attached, and the field is enabled. If any of these fails,
            // SelectionHandles still runs with show set to false.
            val show = loader.handleState != HandleState.None &&
                loader.layoutCoordinates != null &&
                loader.layoutCoordinates!!.isAttached &&
                isEnabled
            SelectionHandles(screenState, show, composer, 0)
            if (loader.handleState == HandleState.Cursor && isEnabled) {
                // Each branch opens a replace group with its own key, even the empty branch. This
                // keeps the group structure distinct, so switching between cursor and non-cursor
                // states replaces the group rather than mismatching the slots.
                composer.startReplaceGroup(-714666198)
                CursorHandle(screenState, composer, 0)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-714589318)
                composer.endReplaceGroup()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
