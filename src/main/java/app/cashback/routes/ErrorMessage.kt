package app.cashback.routes

/** A message for the user: the server's text ([Server]) or a local string resource ([LocalRoute]). */
sealed interface ErrorMessage
