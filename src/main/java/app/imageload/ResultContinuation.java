/*
 * Continuation that, when resumed, keeps the resumed value in result and re-enters owner.c with
 * itself.
 */
package app.imageload;

import coroutine.core.Continuation;

import ib.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    public final b4.r_2 owner;

    public ResultContinuation(b4.r_2 owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object j(Object obj) {
            this.result = obj;
            int i2 = this.label;
            // Sets the top bit of label while keeping its lower bits.
            this.label = i2 | Integer.MIN_VALUE;
        return owner.c(null, this);
    }
}
