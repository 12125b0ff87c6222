/*
 * Carries the email field's text, sent on each edit.
 */
package app.auth.email

data class EmailChanged(
    val value: String,
) : EmailEvent
