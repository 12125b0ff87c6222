/*
 * Sets the stored back callback's enabled state to a fixed value.
 */
package app.ui3

class FlagUpdater(
    val owner: androidx.activity.OnBackPressedCallback,
    val value: Boolean,
) : () -> Unit {
    override fun invoke() {
        owner.isEnabled = value
    }
}
