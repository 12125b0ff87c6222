/*
 * Turns navigation calls into Route events on a buffered channel that a collector reads through
 * eventFlow. Each call tries to enqueue one event, and the alias methods forward to the main ones.
 */
package app.navigation


import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class Navigator {
    private val events = Channel<Route>(
        capacity = Channel.BUFFERED
    )

    /**
     * receiveAsFlow hands each event to only one collector, and events wait in the buffer until
     * collected.
     */
    val eventFlow = events.receiveAsFlow()

    fun navigate(
        destination: Destination
    ) {
        // trySend never suspends, and its result is ignored, so an event is lost if the send
        // fails.
        events.trySend(
            Navigate(destination)
        )
    }

    fun navigateTo(
        route: Any
    ) {
        events.trySend(
            To(route)
        )
    }

    fun goBack() {
        events.trySend(GoBack)
    }

    fun popToStart() {
        events.trySend(Start)
    }

    // The forms the screens call the same events under.

    fun navigate(route: Any) = navigateTo(route)

    fun back() = goBack()

    fun popToRoot() = popToStart()

    /** Shows [route] over [base]. */
    fun announce(route: Any, base: Any) {
        events.trySend(Reveal(route, base))
    }

}
