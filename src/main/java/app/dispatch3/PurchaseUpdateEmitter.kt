package app.dispatch3

import androidx.compose.foundation.interaction.MutableInteractionSource

class PurchaseUpdateEmitter(val request: u.m_2, val client: MutableInteractionSource, val kind: Int) {
    /**
     * The secondary constructor selects kind 2, which emits the request itself, unchanged.
     */
    constructor(client: MutableInteractionSource, request: u.m_2) : this(request, client, 2)

    suspend fun run() {
        when (kind) {
            0 -> client.emit(u.l_2(request))
            1 -> client.emit(u.n_2(request))
            else -> client.emit(request)
        }
    }
}
