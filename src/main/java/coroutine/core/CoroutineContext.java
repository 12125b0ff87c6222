/*
 * Declares a context contract: look up or remove entries by key, merge two contexts with plus, and
 * fold over the elements with an accumulator.
 */
package coroutine.core;

import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;
import kotlin.jvm.functions.Function2;

public interface CoroutineContext {
    Element minusKey(Key key);

    CoroutineContext plus(CoroutineContext context);

    CoroutineContext get(Key key);

    Object fold(Object initializer, Function2 operation);
}
