/*
 * Preview frame request stamped with a generation and a time.
 */
package app.webview

data class Ticket(val generation: Long, val frame: PreviewFrame, val time: Long)
