/*
 * Holds a shop's id, title and host as plain immutable strings.
 */
package app.cashback.model

data class Shop(val id: String, val title: String, val host: String)
