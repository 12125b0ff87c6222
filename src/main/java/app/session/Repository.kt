package app.session

import kotlinx.coroutines.flow.StateFlow
import model.Account

/** The current user and the session generation, as read by the app's background parts. */
interface Repository {
    val user: StateFlow<Account?>

    val currentGeneration: Long

    fun getGeneration(): Long = currentGeneration
}
