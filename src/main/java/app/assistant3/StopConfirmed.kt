/*
 * Event carrying a correction string for a confirmed stop.
 */
package app.assistant3

data class StopConfirmed(val correction: String) : AssistantEvent
