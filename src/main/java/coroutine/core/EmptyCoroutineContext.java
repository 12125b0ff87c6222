/*
 * Provides one shared instance of an InitBlock with no members of its own.
 */
package coroutine.core;

public final class EmptyCoroutineContext implements InitBlock {
    public static final EmptyCoroutineContext instance = new EmptyCoroutineContext();
}
