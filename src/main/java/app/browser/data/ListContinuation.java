package app.browser.data;

import java.util.List;

import ib.c_2;

// Continuation state for TabStore.loadTabs.
public final class ListContinuation extends c_2 {
    public List L$0;
    public Object result;
    public int label;
    public final TabStore this$0;

    public ListContinuation(TabStore tabStore, c_2 continuation) {
        super(continuation);
        this.this$0 = tabStore;
    }

    @Override
    public final Object j(Object $result) {
        this.result = $result;
        // Setting the sign bit makes loadTabs resume from this object instead of wrapping it.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadTabs(this);
    }
}
