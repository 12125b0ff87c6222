/*
 * An event carrying a single piece of message text.
 */
package assistant

internal data class Message(val text: String) : Event
