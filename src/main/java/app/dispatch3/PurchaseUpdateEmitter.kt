/*
 * Emits one press interaction into client on each run call. Kind 0 releases the stored press, kind
 * 1 cancels it and any other kind emits the press itself. The secondary constructor fixes kind 2.
 */
package app.dispatch3

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction

class PurchaseUpdateEmitter(val request: PressInteraction.Press, val client: MutableInteractionSource, val kind: Int) {
    constructor(client: MutableInteractionSource, request: PressInteraction.Press) : this(request, client, 2)

    suspend fun run() {
        when (kind) {
            // Release and Cancel wrap the same Press object, so observers can match them to the
            // press emitted earlier.
            0 -> client.emit(PressInteraction.Release(request))
            1 -> client.emit(PressInteraction.Cancel(request))
            else -> client.emit(request)
        }
    }
}
