/*
 * The suspend lambda that bringChildIntoView runs inside a coroutine scope. Its body launches two
 * jobs in that scope. The first gets the node, the child's coordinates and the bounds provider.
 * The second gets the node and the bring requester. create builds a fresh copy tied to a
 * continuation and keeps the scope in L$0. invoke builds that copy and starts it right away with
 * Unit. The lambda's result is whatever the second launch returns, and the first launch's result
 * is dropped.
 */
package app.flow;

import app.assistant.FlowContinuation;
import app.assistant.SuspendTask;
import app.dispatch.DispatchLambda;

import concurrency.CoroutineDelay;
import concurrency.CoroutineScope;

import coroutines.Continuation;

import functions.Function2;

import intrinsics.CoroutineSingletons;

import kotlin.Unit;

import node.Coordinates;

import providers.BoundsProvider;

import support.Checks;

import suspension.SuspendLambda;

public final class SyncSuspendFunction extends SuspendLambda implements Function2 {
    public final DispatchLambda $bringRequester;
    public final BoundsProvider $rect;
    public final Coordinates $this_bringChildIntoView;
    public Object L$0;
    public final BringIntoViewNode this$0;

    public SyncSuspendFunction(BringIntoViewNode bringIntoViewNode, Coordinates layoutCoordinates, BoundsProvider boundsProvider, DispatchLambda dispatchLambda, Continuation continuation) {
        super(2, continuation);
        this.this$0 = bringIntoViewNode;
        this.$this_bringChildIntoView = layoutCoordinates;
        this.$rect = boundsProvider;
        this.$bringRequester = dispatchLambda;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // Each run gets its own instance, so one call's L$0 cannot bleed into another. Only the
        // captured node, coordinates, provider and requester are shared.
        SyncSuspendFunction syncSuspendFunction = new SyncSuspendFunction(this.this$0, this.$this_bringChildIntoView, this.$rect, this.$bringRequester, continuation);
        syncSuspendFunction.L$0 = obj;
        return syncSuspendFunction;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((SyncSuspendFunction) create((Continuation) continuation, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
        Checks.throwOnFailure(obj);
        // The scope comes from create. On an instance built by the constructor alone, L$0 is still
        // null here.
        CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
        BoundsProvider boundsProvider = this.$rect;
        BringIntoViewNode bringIntoViewNode = this.this$0;
        Coordinates layoutCoordinates = this.$this_bringChildIntoView;
        // Both jobs are started in the same scope and run side by side.
        CoroutineDelay.launch(coroutineScope, null, null, new FlowContinuation(bringIntoViewNode, layoutCoordinates, boundsProvider, null, 3), 3);
        DispatchLambda dispatchLambda = this.$bringRequester;
        return CoroutineDelay.launch(coroutineScope, null, null, new SuspendTask(bringIntoViewNode, dispatchLambda, null, 7), 3);
    }
}
