package app.flow;

import androidx.compose.foundation.relocation.BringIntoViewRequester;
import androidx.compose.ui.geometry.Rect;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the saved state of one BringIntoViewRequester.bringIntoView call. Its fields keep its locals
 * across suspensions, and label records where it resumes.
 */
public final class SuspendContinuation extends ContinuationImpl {
    public Rect bounds;
    public Object[] array;
    public int index;
    public int count;
    public int label;
    public Object result;
    public final BringIntoViewRequester this$0;

    public SuspendContinuation(BringIntoViewRequester repository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells bringIntoView that it is being resumed.
        this.label |= Integer.MIN_VALUE;
        // Re-enters bringIntoView with this object so it continues from the saved label instead of
        // starting over.
        return this.this$0.bringIntoView(null, this);
    }
}
