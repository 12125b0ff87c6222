/*
 * Wraps a shared flow of Interaction values with no replay and 16 buffer slots that drop the
 * oldest value when full. emit may suspend and then returns the suspension marker; post never
 * suspends.
 */
package app.sync2;

import androidx.compose.foundation.interaction.Interaction;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class BillingClient {
    public final MutableSharedFlow channel = SharedFlowKt.MutableSharedFlow(0, 16, BufferOverflow.DROP_OLDEST);

    public final Object emit(Interaction value, Continuation continuation) {
        Object obj = channel.emit(value, continuation);
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return Unit.INSTANCE;
    }

    public final void post(Interaction update) {
        // With DROP_OLDEST, tryEmit never fails for lack of space. With no subscribers and no
        // replay, the update is discarded.
        channel.tryEmit(update);
    }
}
