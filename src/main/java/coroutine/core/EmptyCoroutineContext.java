/*
 * A key type whose single shared static instance is used in place of new objects.
 */
package coroutine.core;

import kotlin.coroutines.CoroutineContext.Key;

public final class EmptyCoroutineContext implements Key {
    public static final EmptyCoroutineContext instance = new EmptyCoroutineContext();
}
