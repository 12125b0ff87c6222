/*
 * Carries the typed code as an event for the code screen.
 */
package app.data.query

data class CodeEntered(
    val code: String,
) : CodeEvent
