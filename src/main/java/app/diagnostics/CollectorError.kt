/*
 * Diagnostic event recording one collector failure, with its step, message, stack and url.
 */
package app.diagnostics

data class CollectorError(
    val collectorVersion: Int,
    val step: String?,
    val message: String?,
    val stack: String?,
    val url: String,
    val timestamp: String?,
    val productId: String,
) : DiagnosticEvent
