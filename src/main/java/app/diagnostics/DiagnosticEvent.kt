package app.diagnostics

/**
 * A diagnostic event the app reports about the assistant's tools and collectors.
 */
sealed interface DiagnosticEvent
