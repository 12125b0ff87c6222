/*
 * Tells the view model which entry point opened the prompt.
 */
package notifications

data class ShownEvent(val entryPoint: String) : NotificationEvent
