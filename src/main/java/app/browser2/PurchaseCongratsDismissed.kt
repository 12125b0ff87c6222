/*
 * Data event holding one action string, typed as a BrowserEvent.
 */
package app.browser2

data class PurchaseCongratsDismissed(
    val action: String,
) : BrowserEvent
