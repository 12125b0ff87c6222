/*
 * Diagnostic event recording one tool step's message within a chat.
 */
package app.diagnostics

data class ToolDiagnostic(
    val step: String,
    val message: String,
    val marketplace: String?,
    val productId: String?,
    val runId: String?,
    val chatId: String,
) : DiagnosticEvent
