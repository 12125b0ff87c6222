package app.webview;

import core.Unit;

import coroutine.core.Continuation;
import coroutine.impl.SuspendLambda;
import coroutine.intrinsics.CoroutineMarkers;

import functions.Function2;

import result.ResultKt;

/**
 * Suspend lambda that returns its boolean argument unchanged.
 */
public final class ToggleContinuation extends SuspendLambda implements Function2 {
    public boolean enabled;

    public ToggleContinuation(int i, Continuation continuation) {
        super(i, continuation);
    }

    /**
     * The boolean must be non-null, or unboxing throws.
     */
    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        ToggleContinuation lambda = new ToggleContinuation(2, continuation);
        lambda.enabled = ((Boolean) obj).booleanValue();
        return lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Boolean value = (Boolean) obj;
        value.booleanValue();
        return ((ToggleContinuation) create((Continuation) obj2, value)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean z = this.enabled;
        CoroutineMarkers suspended = CoroutineMarkers.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        return Boolean.valueOf(z);
    }
}
