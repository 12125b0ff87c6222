package app.navigation

/**
 * Holds a Navigator; exposes no members of its own.
 */
class NavigatorHolder(
    private val navigator: Navigator
) {

}
