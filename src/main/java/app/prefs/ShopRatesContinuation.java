/*
 * Keeps the value that a suspended Processor.process call resumes with in result, then calls
 * process again with a null first argument and this object, which carries that result and the
 * label.
 */
package app.prefs;

import app.dispatch2.Processor;

import coroutine.core.Continuation;

import ib.ContinuationImpl;

public final class ShopRatesContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final Processor this$0;

    public ShopRatesContinuation(Processor processor, Continuation continuation) {
        super(continuation);
        this.this$0 = processor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing sets only the sign bit and leaves the lower label bits as they were.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.process(null, this);
    }
}
