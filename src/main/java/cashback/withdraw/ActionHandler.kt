package cashback.withdraw

import androidx.compose.ui.focus.FocusManager

// Shared handler for the keyboard "done" action (kind 0) and for the other input callback: both clear the focus.
internal class ActionHandler(private val handler: FocusManager, private val kind: Int) : (Any?) -> Unit {

	/**
	 * Kind only picks the branch; the argument is ignored and every kind ends by clearing focus.
	 */
	override fun invoke(p1: Any?) {
		when (kind) {
			0 -> {
				handler.clearFocus()
			}
			else -> {
				handler.clearFocus()
			}
		}
	}
}
