/*
 * Holds a fixed glow color and draw padding and gives them value semantics: equals and hashCode
 * both use these two fields, so instances with matching fields compare equal and hash alike.
 */
package app.dispatch3

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color

class OverscrollConfiguration {
    val glowColor: Color = Color(0xFF666666)
    val drawPadding: PaddingValues = PaddingValues()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means that an instance of a subclass never equals an instance of
        // this class.
        if (javaClass != other?.javaClass) return false

        other as OverscrollConfiguration

        return glowColor == other.glowColor && drawPadding == other.drawPadding
    }

    override fun hashCode(): Int {
        var result = glowColor.hashCode()
        // Combines the two field hashes with the usual multiplier of 31.
        result = 31 * result + drawPadding.hashCode()
        return result
    }

    override fun toString(): String =
        "OverscrollConfiguration(glowColor=$glowColor, drawPadding=$drawPadding)"
}
