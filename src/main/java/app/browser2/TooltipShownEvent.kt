package app.browser2

/**
 * Tooltip-shown event for a host.
 */
data class TooltipShownEvent(val host: String) : UiEvent {
    /**
     * The text drops the class name's "Event" suffix, so it reads TooltipShown(host=...).
     */
    override fun toString(): String = "TooltipShown(host=$host)"
}
