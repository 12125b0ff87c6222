package app.cashback.routes

/**
 * A message for the user: the server's text ([Server]) or a local string resource ([LocalRoute]).
 * Not sealed: LocalRoute is a Java class, which may not extend a Kotlin sealed type.
 */
interface ErrorMessage
