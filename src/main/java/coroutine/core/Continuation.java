/*
 * Declares a resumable callback: resumeWith delivers a result, and getContext supplies its
 * context.
 */
package coroutine.core;

public interface Continuation {
    void resumeWith(Object result);

    CoroutineContext getContext();

}
