/*
 * Holds the suspended state of ShortLinkResolver.resolve, and L$0 keeps a BrowserResult across a
 * suspension.
 */
package app.browser.data;

import app.browser3.BrowserException;
import app.browser3.BrowserResult;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for ShortLinkResolver.resolve.
public final class ReadContinuation extends ContinuationImpl {
    public BrowserResult L$0;
    public Object result;
    public int label;
    public final ShortLinkResolver this$0;

    public ReadContinuation(ShortLinkResolver shortLinkResolver, Continuation continuation) {
        super(continuation);
        this.this$0 = shortLinkResolver;
    }

    @Override
    public final Object invokeSuspend(Object $result) throws BrowserException {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        // Both leading arguments are null on resume, so anything resolve needs after a suspension
        // has to come from this object's fields.
        return this.this$0.resolve(null, null, this);
    }
}
