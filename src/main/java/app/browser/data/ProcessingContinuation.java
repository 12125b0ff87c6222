package app.browser.data;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for LegacyBrowserStateImporter.importLegacyState.
public final class ProcessingContinuation extends ContinuationImpl {
    public kotlinx.coroutines.sync.Mutex L$0;
    public LegacyBrowserStateImporter.LegacyState L$1;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final LegacyBrowserStateImporter this$0;

    public ProcessingContinuation(LegacyBrowserStateImporter stepProcessor, Continuation continuation) {
        super(continuation);
        this.this$0 = stepProcessor;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Setting the sign bit makes importLegacyState resume from this object instead of allocating
        // new state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.importLegacyState(this);
    }
}
