package app.compose

import v2.g_2
import v2.o0_2

public class TextFieldValue(
    public val text: g_2,
    selection: o0_2,
    composition: o0_2?,
) {
    // Both ranges are clamped to the length of the text.
    public val selection: o0_2 = v2.e0_2.c(text.b.length, selection)

    /**
     * A null composition stays null; only a present range is clamped.
     */
    public val composition: o0_2? = composition?.let { v2.e0_2.c(text.b.length, it) }

    // Bit 1 of the mask selects an empty text, bit 2 the default selection.
    public constructor(text: String?, mask: Int, selection: o0_2) : this(
        g_2(if ((mask and 1) != 0) "" else text!!),
        if ((mask and 2) != 0) o0_2.b else selection,
        null,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextFieldValue) return false
        // Equality covers all three parts, and hashCode below combines the same parts so equal
        // values hash alike.
        return selection == other.selection && composition == other.composition && text == other.text
    }

    override fun hashCode(): Int {
        // With no composition, 0 stands in its place in the hash.
        var result = text.hashCode()
        result = 31 * result + selection.hashCode()
        result = 31 * result + (composition?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "TextFieldValue(text='$text', selection=$selection, composition=$composition)"

    public companion object {
        /**
         * Restores through ReplayMapper case 0, which rebuilds text and selection and always drops
         * the composition.
         */
        public val Saver: o0.j_2 =
            o0.j_2(11, a0.d1_2(1), ReplayMapper(0))

        // Mask bits 1, 2 and 4 take text, selection and composition from the given value;
        // an unset composition bit clears the composition.
        @JvmStatic
        public fun copy(value: TextFieldValue, text: g_2?, selection: o0_2, mask: Int): TextFieldValue =
            TextFieldValue(
                if ((mask and 1) != 0) value.text else text!!,
                if ((mask and 2) != 0) value.selection else selection,
                if ((mask and 4) != 0) value.composition else null,
            )
    }
}
