/*
 * Resumption frame for z0_2.b. j saves the incoming result in value and calls b again with this
 * frame, so b can tell from flags that it is resuming.
 */
package app.assistant2;

import app.review.z0_2;

public final class FlowCollectContinuation extends ib.c_2 {
    public Object value;
    public int flags;
    public final z0_2 owner;

    public FlowCollectContinuation(z0_2 flow, gb.c_2 continuation) {
        super(continuation);
        this.owner = flow;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.b(null, this);
    }
}
