/*
 * Draws an empty box whose width is kept between fixed and scaled bounds, then clipped and filled
 * with the theme's background color. It draws only when shouldRun allows; otherwise the rest of
 * the group is skipped.
 */
package app.cashback.ui

import androidx.compose.foundation.a_2
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.d_2
import app.theme.AppColors
import app.theme.ColorTheme
import graphics.PaintFactory
import modifiers.BorderModifierUtil
import runtime.ComposerContext
import style.ColorProvider
import ui.BaseModifier
import units.Scalar
import widgets.BoxLayout

class ConstrainedBoxContent(private val minFraction: Float, private val maxFraction: Float) :
    (BoxWithConstraintsScope, ComposerContext, Int) -> Unit {
    override fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope, composer: ComposerContext, i: Int) {
        var flags = i
        // When bits 1 and 2 are both clear, this sets 4 if the scope changed and 2 if it did not.
        if ((flags and 6) == 0) {
            flags = flags or (if (composer.changed(boxWithConstraintsScope)) 4 else 2)
        }
        // The second argument is false only when bits 1 and 4 are set and bit 0 is clear. For
        // example, flags 18 gives 18 & 0x13 = 18.
        if (composer.shouldRun(flags and 1, (flags and 0x13) != 18)) {
            // Width: at least minFraction and the scaled available width, but never more than the available width
            var w = Scalar(minFraction)
            val scaled = Scalar(boxWithConstraintsScope.b() * maxFraction)
            // Example: minFraction 100, maxFraction 0.5 and b() 300 give 150, while b() 80 gives
            // 80.
            if (w.compareTo(scaled) < 0) {
                w = scaled
            }
            val available = Scalar(boxWithConstraintsScope.b())
            val width = (if (w.compareTo(available) > 0) available else w).value

            BoxLayout.emptyBox(
                a_2.b(
                    BorderModifierUtil.clipTo(d_2.p(BaseModifier, width).then(d_2.b), ColorProvider.DEFAULT),
                    (composer.readLocal(ColorTheme.localColors) as AppColors).backgroundColor,
                    PaintFactory.DEFAULT
                ),
                composer,
                0
            )
        } else {
            composer.skipRest()
        }
    }
}
