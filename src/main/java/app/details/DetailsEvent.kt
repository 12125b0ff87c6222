package app.details

/** An event from the details screen, handed to [DetailsViewModel.onEvent]. */
sealed interface DetailsEvent
