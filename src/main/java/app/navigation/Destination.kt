package app.navigation

/**
 * A place [Navigator.navigate] can go to.
 */
interface Destination

/**
 * A destination reached by a route object of the navigation graph.
 */
data class RouteDestination(
    val route: Any,
) : Destination
