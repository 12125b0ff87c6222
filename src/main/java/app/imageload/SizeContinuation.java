/*
 * On resume it stores the value in result, sets the top bit of label, and calls owner.c again with
 * this continuation.
 */
package app.imageload;

import coroutine.core.Continuation;

import ib.ContinuationImpl;

public final class SizeContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final b4.r_2 owner;

    public SizeContinuation(b4.r_2 owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object j(Object obj) {
            this.result = obj;
            this.label |= Integer.MIN_VALUE;
        return owner.c(null, this);
    }
}
