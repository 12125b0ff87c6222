package app.navigation

/**
 * Holds the app Navigator for a screen's ViewModel; the screens read it as navigator, controller
 * or router. [kind] tells the screens that share the class apart and changes nothing here.
 */
class NavigatorHolder(
    val navigator: Navigator,
    val kind: Int = 0,
) {
    val controller: Navigator get() = navigator

    val router: Navigator get() = navigator
}

/** The same holder under the name the view-model factory builds it with. */
typealias NavigatorWrapper = NavigatorHolder
