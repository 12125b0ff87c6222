/*
 * Holds a URL and its scheme as an Action value.
 */
package app.browser3

data class Bank(val url: String, val scheme: String) : Action
