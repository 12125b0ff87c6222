/*
 * Two-argument callable reference whose optional bound receiver and metadata are passed to s_2;
 * computeReflected returns this instance after touching y_2.a.
 */
package kotlin.jvm.internal;

public final class r_2 extends s_2 implements wb.i_2 {
    public final void c() {
        ((r_2) (wb.i_2) getReflected()).c();
    }

    @Override
    public final wb.KCallable computeReflected() {
        y_2.a.getClass();
        return this;
    }

    @Override
    public final Object invoke(Object receiver1, Object receiver2) {
        c();
        throw null;
    }

    public r_2(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
