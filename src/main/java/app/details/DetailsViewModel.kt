package app.details

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** The details screen's ViewModel: the screen's events arrive through [onEvent]. */
class DetailsViewModel : ViewModel() {
    private val eventsMutable = MutableSharedFlow<DetailsEvent>(extraBufferCapacity = 16)

    /** The events the screen sent, for whoever acts on them. */
    val events: SharedFlow<DetailsEvent> = eventsMutable.asSharedFlow()

    fun onEvent(event: DetailsEvent) {
        eventsMutable.tryEmit(event)
    }
}
