/*
 * A navigation Route that carries only a uri string.
 */
package app.cashback.routes

data class ComposeMail(val uri: String) : Route
