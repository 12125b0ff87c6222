/*
 * Resumption frame for ec.y_2.c. j keeps the resumed result in value and passes this frame back
 * into c, so the call continues from its saved state.
 */
package app.assistant2;

public final class FlowStepContinuation extends ib.c_2 {
    public Object value;
    public int flags;
    public final ec.y_2 owner;

    public FlowStepContinuation(ec.y_2 flowStep, gb.c_2 continuation) {
        super(continuation);
        this.owner = flowStep;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.c(null, this);
    }
}
