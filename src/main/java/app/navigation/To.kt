/*
 * A Route event carrying any route value; navigateTo and navigate(route) send it.
 */
package app.navigation

data class To(
    val route: Any,
): Route
