/*
 * Carries a message text as one kind of ReportError.
 */
package app.assistant.route

data class Server(val text: String) : ReportError
