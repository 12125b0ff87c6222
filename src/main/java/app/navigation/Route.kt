package app.navigation

/**
 * Navigation events that [Navigator] hands to the navigation host.
 */
sealed interface Route

/**
 * Navigation event that asks to go to the given destination.
 */
data class Navigate(
    val destination: Destination,
): Route

/**
 * Navigation event that asks to go back one screen.
 */
data object GoBack : Route

/**
 * Navigation event that asks to return to the start screen.
 */
data object Start : Route
