/*
 * Keeps AuthRepository.sendRequest's paused state, namely the request path, the JSON body, label
 * bits and the resumed result, so sendRequest can go on after a suspension.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.serialization.json.JsonObject;

public final class CommitContinuation extends ContinuationImpl {

    public final AuthRepository owner;
    public String path;
    public int labelBits;
    public JsonObject body;
    public Object result;

    public CommitContinuation(AuthRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // The nulls are placeholders on re-entry; the path and body that outlive the pause are the
        // ones saved in the fields above.
        return owner.sendRequest(null, null, this);
    }
}
