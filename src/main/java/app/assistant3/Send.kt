/*
 * Event carrying text to send, emitted by the suggestion list's onStop callback.
 */
package app.assistant3

data class Send(val text: String) : AssistantEvent
