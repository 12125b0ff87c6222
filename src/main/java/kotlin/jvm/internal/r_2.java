package kotlin.jvm.internal;

/**
 * A two-argument reference whose invoke always throws.
 */
public final class r_2 extends PropertyReference2Impl implements kotlin.reflect.KProperty2 {
    public final void c() {
        ((r_2) (kotlin.reflect.KProperty2) getReflected()).c();
    }

    @Override
    public final kotlin.reflect.KCallable computeReflected() {
        // The reflected form is the stdlib's own property reference for this object.
        return Reflection.property2(this);
    }

    @Override
    public final Object invoke(Object receiver1, Object receiver2) {
        c();
        throw null;
    }

    public r_2(Object receiver, Class owner, String name, String signature, int flags) {
        // Two-receiver references are never bound, so the stdlib base takes no receiver.
        super(owner, name, signature, flags);
    }
}
