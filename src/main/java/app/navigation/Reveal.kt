/*
 * A Route event asking to show route over base; Navigator.announce sends it.
 */
package app.navigation

data class Reveal(
    val route: Any,
    val base: Any,
): Route
