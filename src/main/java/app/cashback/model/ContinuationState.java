/*
 * Holds resume state for SyncWorker.runIfNewer. j stores the incoming result, sets the top bit of
 * stateFlags while keeping its other bits, and calls runIfNewer again with 0L and this same
 * object.
 */
package app.cashback.model;

public final class ContinuationState extends ib.c_2 {
    public final SyncWorker owner;
    public int resumeLabel;
    public Object resultValue;
    public kc.a_2 sourceFlow;
    public long resumeOffset;
    public int stateFlags;

    public ContinuationState(SyncWorker owner, ib.c_2 uCont) {
        super(uCont);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.resultValue = result;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.runIfNewer(0L, this);
    }

}
