/*
 * Serves as the base for a context element that carries its own key and acts as a one-element
 * context. minusKey, plus and get are handed to Card helpers, while fold applies the operation
 * once to this element.
 */
package coroutine.core;

import contexts.Card;

import functions.Function2;

abstract public class CoroutineContextElement implements Element {
    public final InitBlock key;

    public CoroutineContextElement(InitBlock key) {
        this.key = key;
    }

    @Override
    public Element minusKey(InitBlock key) {
        return Card.minusKey(this, key);
    }

    @Override
    final public CoroutineContext plus(CoroutineContext context) {
        return Card.plus(this, context);
    }

    @Override
    final public InitBlock getKey() {
        return key;
    }

    @Override
    public CoroutineContext get(InitBlock key) {
        return Card.get(this, key);
    }

    @Override
    final public Object fold(Object initial, Function2 operation) {
        // Example: fold(acc, op) returns op(acc, this), and no other element is visited.
        return operation.invoke(initial, this);
    }
}
