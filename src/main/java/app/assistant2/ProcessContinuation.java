/*
 * Frame for Processor.process. j saves the result it is resumed with in value and calls process
 * again, passing itself so process resumes from its saved state.
 */
package app.assistant2;

public final class ProcessContinuation extends ib.c_2 {
    public Object value;
    public int flags;
    public final app.dispatch2.Processor owner;

    public ProcessContinuation(app.dispatch2.Processor processor, gb.c_2 continuation) {
        super(continuation);
        this.owner = processor;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.process(null, this);
    }
}
