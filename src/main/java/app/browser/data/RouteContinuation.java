package app.browser.data;

import ib.c_2;

// Continuation state for RouteLoader.load.
public final class RouteContinuation extends c_2 {
    public Object result;
    public int label;
    public final RouteLoader this$0;

    public RouteContinuation(RouteLoader routeLoader, c_2 continuation) {
        super(continuation);
        this.this$0 = routeLoader;
    }

    @Override
    public final Object j(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.load(this);
    }
}
