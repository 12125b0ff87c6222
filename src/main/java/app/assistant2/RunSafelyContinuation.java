/*
 * Frame for the static CommonUtils.runSafely, so it keeps no owner object. j stores the resumed
 * result and calls runSafely again with this frame.
 */
package app.assistant2;

import app.utils.CommonUtils;

public final class RunSafelyContinuation extends ib.c_2 {
    public Object value;
    public int flags;

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return CommonUtils.runSafely(null, this);
    }

    public RunSafelyContinuation(gb.c_2 continuation) {
        super(continuation);
    }
}
