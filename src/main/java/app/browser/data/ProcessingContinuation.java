/*
 * Holds the suspended state of StepProcessor.process: a mutex in L$0, the current step in L$1 and
 * two ints, all kept across a suspension.
 */
package app.browser.data;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for StepProcessor.process.
public final class ProcessingContinuation extends ContinuationImpl {
    public kotlinx.coroutines.sync.Mutex L$0;
    public ProcessStep L$1;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final StepProcessor this$0;

    public ProcessingContinuation(StepProcessor stepProcessor, Continuation continuation) {
        super(continuation);
        this.this$0 = stepProcessor;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit marks this entry as a resume of the saved frame rather than a new call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.process(this);
    }
}
