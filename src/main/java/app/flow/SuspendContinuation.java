/*
 * A continuation object handed to Repository.load. When resumed, it stores the resume value in
 * result, marks label, and calls load again. On that call load gets a null first argument and this
 * object as its continuation.
 */
package app.flow;

import geometry.Bounds;

import suspension.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public Bounds bounds;
    public Object[] array;
    public int index;
    public int count;
    public int label;
    public Object result;
    public final Repository this$0;

    public SuspendContinuation(Repository repository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells load that it is being resumed.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.load(null, this);
    }
}
