/*
 * Declares a context that can be looked up or trimmed by an InitBlock key, combined with another
 * context, and folded.
 */
package coroutine.core;

import functions.Function2;

public interface CoroutineContext {
    Element minusKey(InitBlock key);

    CoroutineContext plus(CoroutineContext context);

    CoroutineContext get(InitBlock key);

    Object fold(Object initializer, Function2 operation);
}
