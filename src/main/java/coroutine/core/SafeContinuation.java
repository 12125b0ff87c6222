/*
 * Wraps a delegate continuation so that an outcome is passed on at most once. The result field
 * starts as COROUTINE_SUSPENDED, and resumeWith changes it through compare-and-set. While the
 * field is UNDECIDED, the outcome is stored in it; while it is SUSPENDED, the field flips to
 * RESUMED and the delegate is resumed. Any other value throws. Context and caller frame come from
 * the delegate.
 */
package coroutine.core;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeContinuation implements Continuation, CoroutineStackFrame {
    public final Continuation delegate;
    private volatile Object result;
    public static final AtomicReferenceFieldUpdater resultUpdater;

    static {
        // The updater looks up the field named result by reflection, so that field must stay a
        // volatile Object named result, or class initialisation fails.
        AtomicReferenceFieldUpdater newUpdater = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");
        resultUpdater = newUpdater;
    }

    public SafeContinuation(Continuation delegate) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        this.delegate = delegate;
        // Starting in the suspended state means the first resumeWith forwards straight to the
        // delegate.
        this.result = suspended;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        // Returning null when the delegate is not a stack frame ends the debugger's frame chain
        // here.
        return null;
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public final CoroutineContext getContext() {
        return delegate.getContext();
    }

    // Stores the outcome while undecided; once suspended, resumes the delegate exactly once.
    @Override
    public final void resumeWith(Object outcome) {
        // The outer loop re-reads result after a lost race, because another thread may have moved
        // it to a new state.
        while (true) {
            Object current = this.result;
            CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
            if (current == undecided) {
                AtomicReferenceFieldUpdater updater = resultUpdater;
                do {
                    if (updater.compareAndSet(this, undecided, outcome)) {
                        return;
                    }
                } while (updater.get(this) == undecided);
            } else {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                if (current != suspended) {
                    break;
                }
                AtomicReferenceFieldUpdater updater = resultUpdater;
                CoroutineSingletons resumed = CoroutineSingletons.RESUMED;
                do {
                    // Flipping to RESUMED before calling the delegate lets only one caller forward
                    // the outcome; a second call then sees RESUMED and throws.
                    if (updater.compareAndSet(this, suspended, resumed)) {
                        this.delegate.resumeWith(outcome);
                        return;
                    }
                } while (updater.get(this) == suspended);
            }
        }
        // This is reached when result is neither UNDECIDED nor SUSPENDED, for example RESUMED or
        // an outcome already stored.
        throw new IllegalStateException("Already resumed");
    }

    @Override
    public final String toString() {
        return "SafeContinuation for " + this.delegate;
    }
}
