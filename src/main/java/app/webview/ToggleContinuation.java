/*
 * Suspend lambda that takes a Boolean and returns it unchanged as its result, without suspending.
 */
package app.webview;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

public final class ToggleContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean enabled;

    public ToggleContinuation(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call gets a new instance bound to the continuation, holding the Boolean in enabled.
        ToggleContinuation lambda = new ToggleContinuation(2, continuation);
        lambda.enabled = ((Boolean) obj).booleanValue();
        return lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Boolean value = (Boolean) obj;
        // Unboxing throws NullPointerException for a null Boolean before any work is done.
        value.booleanValue();
        return ((ToggleContinuation) create(value, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // enabled is read before the failure check, but a failed result still throws rather than
        // being returned.
        boolean z = this.enabled;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        return Boolean.valueOf(z);
    }
}
