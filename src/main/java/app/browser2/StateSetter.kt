/*
 * Bundles one-argument callbacks that act on a single MutableState, chosen by kind. Most kinds
 * cast the argument to an expected type and store it, and kind 1 stores a value derived from a
 * selection. Kinds 3 and 11 treat the state's current value as a function and call it. Kind 12 and
 * the fallback ignore the argument and return a new WebViewReleaser over the same state. The
 * result is Unit for the storing kinds, a Float for kind 11 and the releaser for the last two, so
 * callers must know the kind to use the return value.
 */
package app.browser2

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.input.TextFieldValue
import app.ui.DisplayValue
import app.ui.LayoutValue
import app.ui.SelectionRange
import app.webview.WebViewReleaser
import ru.misaria.android.app.MainActivity

// Shared one-argument callbacks that write into [state]; [kind] selects the variant.
class StateSetter(val state: MutableState<Any?>, val kind: Int) :
    (Any?) -> Any {
    /**
     * A value of the wrong type throws ClassCastException before state is written, so state keeps
     * its old value.
     */
    override fun invoke(value: Any?): Any {
        val unit = Unit
        when (kind) {
            0 ->
                {
                    val text = value as String
                    state.value = text
                    return unit
                }
            1 ->
                {
                    val selection = value as SelectionRange
                    // Example: start 2, end 7 with reversed true stores 7; with reversed false it
                    // stores 2.
                    state.value = if (selection.reversed) selection.end else selection.start
                    return unit
                }
            2 ->
                {
                    val list = value as List<*>
                    if (state != null) {
                        state.value = list
                    }
                    return unit
                }
            3 ->
                {
                    val offset = value as Offset
                    (state.value as (Any?) -> Any).invoke(offset)
                    return unit
                }
            4 ->
                {
                    val text = value as String
                    state.value = text
                    return unit
                }
            5 ->
                {
                    state.value = value as LayoutValue
                    return unit
                }
            6 ->
                {
                    state.value = value as LayoutValue
                    return unit
                }
            7 ->
                {
                    val flag = value as Boolean
                    val requestCode = MainActivity.requestCode
                    state.value = flag
                    return unit
                }
            8 ->
                {
                    val flag = value as Boolean
                    state.value = flag
                    return unit
                }
            9 ->
                {
                    state.value = value as LayoutValue
                    return unit
                }
            10 ->
                {
                    state.value = value as DisplayValue
                    return unit
                }
            11 ->
                {
                    val input = value as Float
                    // The stored function must return a Number. For example, an Int result of 3 is
                    // returned as 3.0f, and state itself is not written.
                    return ((state.value as (Any?) -> Any).invoke(input) as Number).toFloat()
                }
            12 -> {
                // The argument is ignored; each call returns a new WebViewReleaser bound to state
                // with 0.
                return WebViewReleaser(state, 0)
            }
            13 ->
                {
                    val text = value as String
                    state.value = text
                    return unit
                }
            14 ->
                {
                    val text = value as String
                    state.value = text
                    return unit
                }
            15 ->
                {
                    state.value = value as LayoutValue
                    return unit
                }
            16 ->
                {
                    val fieldValue = value as TextFieldValue
                    state.value = fieldValue
                    return unit
                }
            17 ->
                {
                    val flag = value as Boolean
                    state.value = flag
                    return unit
                }
            18 ->
                {
                    val text = value as String
                    state.value = text
                    return unit
                }
            19 ->
                {
                    val text = value as String
                    state.value = text
                    return unit
                }
            20 ->
                {
                    val text = value as String
                    state.value = text
                    return unit
                }
            21 ->
                {
                    val text = value as String
                    state.value = text
                    return unit
                }
            else -> {
                // Any kind outside 0 to 21 lands here, ignoring the argument and returning a
                // WebViewReleaser with 1 instead of 0.
                return WebViewReleaser(state, 1)
            }
        }
    }
}
