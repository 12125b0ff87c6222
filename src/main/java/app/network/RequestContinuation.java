/*
 * Continuation state for the suspending sendRequest call: on resume it stores the result, marks
 * the label, and re-enters sendRequest with null arguments and this object as the continuation.
 */
package app.network;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RequestContinuation extends ContinuationImpl {
    public Integer generation;
    public Object result;
    public int label;
    public final ApiClient client;

    public RequestContinuation(ApiClient apiClient, Continuation continuation) {
        super(continuation);
        this.client = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.client.sendRequest(null, null, null, null, this);
    }
}
