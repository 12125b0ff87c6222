package session;

/**
 * Frame for currentUser that keeps the lock and stage across suspension.
 */
public final class CloseContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public kc.a_2 lock;
    public int stage;
    public int labelBits;
    public Object result;

    public CloseContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Resumes currentUser, which then continues from its saved stage.
        return owner.currentUser(this);
    }
}
