/*
 * Wraps a mail uri as a MailTarget value that ProfileScreen opens with a mail app.
 */
package profile

data class ComposeMail(val uri: String) : MailTarget
