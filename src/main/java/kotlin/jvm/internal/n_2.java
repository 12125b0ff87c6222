/*
 * Unbound one-receiver property reference owned by s2.v_2, built from a name and signature with
 * flags 1; computeReflected returns this instance itself after touching y_2.a.
 */
package kotlin.jvm.internal;

public final class n_2 extends o_2 implements wb.f_2 {
    public n_2(String name, String signature) {
        super(CallableReference.NO_RECEIVER, s2.v_2.class, name, signature, 1);
    }

    public final void c() {
        ((n_2) (wb.f_2) getReflected()).c();
    }

    @Override
    public final wb.KCallable computeReflected() {
        y_2.a.getClass();
        return this;
    }

    @Override
    public final Object invoke(Object receiver) {
        c();
        throw null;
    }

    @Override
    public final Object get(Object receiver) {
        throw null;
    }
}
