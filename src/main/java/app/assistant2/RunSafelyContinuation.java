package app.assistant2;

import app.utils.CommonUtils;

/**
 * Suspended-call frame for the static CommonUtils.runTool; it has no owner field.
 */
public final class RunSafelyContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object value;
    public int flags;

    @Override
    public final Object invokeSuspend(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        // The null argument is ignored on resume; runTool continues from this frame.
        return CommonUtils.runTool(null, this);
    }

    public RunSafelyContinuation(kotlin.coroutines.Continuation continuation) {
        super(continuation);
    }
}
