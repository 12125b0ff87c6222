/*
 * Holds the state of TabManager.showTabContextMenu while the call is suspended. On resume it
 * records the result, sets the sign bit of flags, and calls showTabContextMenu again with itself
 * as the continuation.
 */
package app.webview;

import coroutine.impl.ContinuationImpl;

public final class UrlContinuation extends ContinuationImpl {
    public String url;
    public String script;
    public Object value;
    public int flags;
    public final TabManager owner;

    public UrlContinuation(TabManager webViewScrollPolicyV2, ContinuationImpl completion) {
        super(completion);
        this.owner = webViewScrollPolicyV2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.showTabContextMenu(null, null, this);
    }
}
