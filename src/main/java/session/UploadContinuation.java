/*
 * Saves UserApi.signInWithPromoCode's paused state, which is an ApiClient, label bits and the
 * resumed result, and restarts signInWithPromoCode through itself once the awaited call resumes.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.api.UserApi;
import app.network.ApiClient;

public final class UploadContinuation extends ContinuationImpl {

    public final UserApi owner;
    public ApiClient client;
    public int labelBits;
    public Object result;

    public UploadContinuation(UserApi owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Kept before the sign bit is set, which leaves the low label bits intact.
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.signInWithPromoCode(null, this);
    }
}
