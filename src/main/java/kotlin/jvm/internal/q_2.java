/*
 * Abstract unbound one-receiver property reference: invoke forwards to get, and computeReflected
 * asks Reflection.property1 for the reflected form.
 */
package kotlin.jvm.internal;

public abstract class q_2 extends PropertyReference1 {
    public q_2(Class owner, String name, String signature, int flags) {
        super(CallableReference.NO_RECEIVER, owner, name, signature, flags);
    }

    @Override
    public final kotlin.reflect.KCallable computeReflected() {
        return Reflection.property1(this);
    }

    @Override
    public final Object invoke(Object receiver) {
        return get(receiver);
    }
}
