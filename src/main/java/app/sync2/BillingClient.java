package app.sync2;

import review.EventChannel;
import app.review.FlowBuilder;

import base.Unit;

import coroutine.Continuation;

import channels.BufferOverflowMode;

import intrinsics.CoroutineSingletons;

public final class BillingClient {
    /**
     * With DROP_OLDEST, a full buffer discards old updates instead of making emitters wait.
     */
    public final EventChannel channel = FlowBuilder.create(16, 1, BufferOverflowMode.DROP_OLDEST);

    public final Object emit(PurchaseUpdate value, Continuation continuation) {
        Object obj = channel.emit(value, continuation);
        // Passes the suspension marker through unchanged; otherwise the emission has completed.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return Unit.INSTANCE;
    }

    public final void post(PurchaseUpdate update) {
        // The result of tryEmit is ignored.
        channel.tryEmit(update);
    }
}
