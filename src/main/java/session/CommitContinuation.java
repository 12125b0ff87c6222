package session;

/**
 * Frame for sendRequest that keeps the path and request body across suspension.
 */
public final class CommitContinuation extends ib.c_2 {

    public final AuthRepository owner;
    public String path;
    public int labelBits;
    public rc.a0_2 body;
    public Object result;

    public CommitContinuation(AuthRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Both arguments are null since path and body are restored from this frame.
        return owner.sendRequest(null, null, this);
    }
}
