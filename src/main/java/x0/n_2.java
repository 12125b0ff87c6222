/*
 * j keeps the resumed value in d, sets bit 31 of f, and calls the static r_2.Q0 with the stored
 * r_2 and itself.
 */
package x0;

public final class n_2 extends ib.c_2 {
    public Object d;
    public int f;
    public final r_2 e;

    public n_2(r_2 owner, ib.c_2 continuation) {
        super(continuation);
        this.e = owner;
    }

    @Override
    public final Object j(Object result) {
        this.d = result;
        // mark the call as a resumption
        this.f |= 0x80000000;
        return r_2.Q0(this.e, this);
    }
}
