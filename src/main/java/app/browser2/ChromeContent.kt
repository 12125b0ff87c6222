/*
 * Adapts PullRefreshIndicator to a composable lambda taking an index, a PullRefreshState and a
 * Modifier. It folds each parameter's change state into dirty, then either draws the indicator
 * with the captured tab's state and session or skips the group.
 */
package app.browser2

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.browser3.BrowserTab
import app.refresh.PullRefreshIndicator
import app.webview.PullRefreshState

/** Content that draws [PullRefreshIndicator] for [model] at the given index. */
class ChromeContent(private val model: BrowserTab, private val enabled: Boolean, private val visible: Boolean) :
    (Int, PullRefreshState, Modifier, Composer, Int) -> Unit {
    override fun invoke(index: Int, chrome: PullRefreshState, modifier: Modifier, composer: Composer, changed: Int) {
        // Each parameter owns a 3-bit slot in changed. When a slot is zero the caller gave no
        // hint, so composer.changed decides (4 changed, 2 same); with changed = 0 and an unchanged
        // index, dirty becomes 2.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(index)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(chrome)) 32 else 16
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or if (composer.changed(modifier)) 256 else 128
        }
        // When the masked bits equal 1170 the first argument is false and the composer may skip;
        // bit 0 is passed as the force flag.
        if (composer.shouldExecute((dirty and 0x493) != 1170, dirty and 1)) {
            val model = this.model
            // Shifting by 9 moves the index, chrome and modifier slots to the indicator's fourth
            // to sixth slots, after state, session and enabled; 0x7fc00 keeps just those nine
            // bits.
            PullRefreshIndicator(
                model.state,
                model.session,
                enabled,
                index,
                chrome,
                modifier,
                visible,
                composer,
                (dirty shl 9) and 0x7fc00,
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
