@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the library's internal members, as its own code uses them

package app.screen

import androidx.compose.foundation.text.TextLinkScope

internal class PredicateSupplier(
    @JvmField val holder: TextLinkScope?,
    @JvmField val mode: Int,
) : () -> Any {
    override fun invoke(): Any {
        return when (mode) {
            0 -> {
                // Modes 0 and 1 both answer false with no holder and otherwise defer to mode 2.
                if (holder != null) PredicateSupplier(holder, 2).invoke() as Boolean else false
            }
            1 -> {
                if (holder != null) PredicateSupplier(holder, 2).invoke() as Boolean else false
            }
            else -> {
                // True when the last layout was made for the current text
                val holder = holder!!
                val text = holder.text
                val value = holder.textLayoutResult
                val layoutText = value?.layoutInput?.text
                // False when no layout exists yet, since the text is then compared with null.
                text == layoutText
            }
        }
    }
}
