/*
 * On resumption, stores the incoming value in l$0 and marks label, then calls Processor.process
 * again with a null first argument and this continuation as its state.
 */
package app.sync;

import app.dispatch2.Processor;

import coroutine.core.Continuation;

import ib.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public Object l$0;
    public int label;
    public final Processor this$0;

    public LoadContinuation(Processor processor, Continuation continuation) {
        super(continuation);
        this.this$0 = processor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.l$0 = obj;
        // Only the sign bit changes here, so the lower label bits survive the call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.process(null, this);
    }
}
