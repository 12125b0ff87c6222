package coroutine.core;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;
import kotlin.jvm.functions.Function2;

/**
 * Base for a context element keyed by a Key; key lookup, removal and merging are handed to
 * Element.DefaultImpls, and fold applies the operation to this single element.
 */
abstract public class CoroutineContextElement implements Element {
    public final Key key;

    public CoroutineContextElement(Key key) {
        this.key = key;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    final public CoroutineContext plus(CoroutineContext context) {
        return Element.DefaultImpls.plus(this, context);
    }

    @Override
    final public Key getKey() {
        return key;
    }

    @Override
    public Element get(Key key) {
        return Element.DefaultImpls.get(this, key);
    }

    @Override
    final public Object fold(Object initial, Function2 operation) {
        // A single element folds once: the result is whatever the operation returns for the
        // initial value and this element.
        return operation.invoke(initial, this);
    }
}
