/*
 * Holds a response, an optional payload and whether a bootstrap value was used.
 */
package app.ui2

data class BootstrapCalledValues(
    val response: Any,
    val payload: Any?,
    val usedBootstrapValue: Boolean,
)
