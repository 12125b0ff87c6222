package app.browser.data;

import ib.c_2;

// Continuation state for StepProcessor.process.
public final class ProcessingContinuation extends c_2 {
    public kc.a_2 L$0;
    public ProcessStep L$1;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final StepProcessor this$0;

    public ProcessingContinuation(StepProcessor stepProcessor, c_2 continuation) {
        super(continuation);
        this.this$0 = stepProcessor;
    }

    @Override
    public final Object j(Object $result) {
        this.result = $result;
        // Setting the sign bit makes process resume from this object instead of allocating new
        // state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.process(this);
    }
}
