package app.browser.data;

import ib.c_2;

// Continuation state for TabSyncer.importTabs.
public final class CallContinuation extends c_2 {
    public Object result;
    public int label;
    public final TabSyncer this$0;

    public CallContinuation(TabSyncer tabSyncer, c_2 continuation) {
        super(continuation);
        this.this$0 = tabSyncer;
    }

    @Override
    public final Object j(Object $result) {
        this.result = $result;
        // Setting the sign bit marks a resumption, so importTabs reuses this object.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.importTabs(this);
    }
}
