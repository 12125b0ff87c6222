/*
 * Suspend lambda that flushes WebView cookies through CookieManager and returns Unit without ever
 * suspending.
 */
package app.webview;

import android.webkit.CookieManager;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function1;

import kotlin.ResultKt;

public final class CookieFlushAction extends SuspendLambda implements Function1<Object, Object> {
    public CookieFlushAction(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Object invoke(Object obj) {
        Continuation continuation = (Continuation) obj;
        // Runs a fresh instance bound to the given continuation and returns Unit directly,
        // ignoring what invokeSuspend returns.
        CookieFlushAction action = new CookieFlushAction(1, continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown here, before any flush.
        ResultKt.throwOnFailure(obj);
        CookieManager.getInstance().flush();
        return Unit.INSTANCE;
    }
}
