package app.utils

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/** Autofill content hints of a text field (CommonUtils.wrapAutofillText / autofillHints). */
class AutofillContentType(val hints: Set<String>)

/** A change-list operation stack: object arguments, with each pushed operation's object count. */
class OperationStack(
    val objectArgs: Array<Any?>,
    var objectArgsSize: Int,
    val opCodes: Array<OperationEntry>,
    var opCodesSize: Int,
)

/** One pushed operation: how many object arguments it takes. */
class OperationEntry(val objects: Int)

/**
 * The text parameters a min/max-lines measure was made for (CommonUtils.obtainCachedParams);
 * [last] is the one built most recently by any caller.
 */
class TextLayoutParams(
    val layoutDirection: LayoutDirection,
    val style: TextStyle,
    val density: Density,
    val fontFamilyResolver: FontFamily.Resolver,
) {
    companion object {
        @JvmField
        var last: TextLayoutParams? = null
    }
}

/** An entry of a text context menu; [TextContextMenuSeparator] splits the groups. */
interface TextContextMenuComponent

object TextContextMenuSeparator : TextContextMenuComponent

/** The menu's entries once filtered (CommonUtils.createFilteredList). */
class TextContextMenuData(val components: List<TextContextMenuComponent>)

/** Collects the entries and filters the text context menu providers above a node add. */
class TextContextMenuBuilder {
    val components = ArrayList<TextContextMenuComponent>()
    val filters = ArrayList<(TextContextMenuComponent) -> Boolean>()

    fun addFilter(filter: (TextContextMenuComponent) -> Boolean) {
        filters.add(filter)
    }
}

/** A node that adds entries (and filters) to the text context menu of the nodes below it. */
interface TextContextMenuProvider : androidx.compose.ui.node.TraversableNode {
    fun buildMenu(builder: TextContextMenuBuilder)

    override val traverseKey: Any get() = TraverseKey

    object TraverseKey
}
