/*
 * j stores the resumed value in e, sets bit 31 of g, and re-enters U0 on the stored r_2 with 0.0F
 * and itself; d keeps a float.
 */
package x0;

public final class q_2 extends ib.c_2 {
    public float d;
    public Object e;
    public int g;
    public final r_2 f;

    public q_2(r_2 owner, ib.c_2 continuation) {
        super(continuation);
        this.f = owner;
    }

    @Override
    public final Object j(Object result) {
        this.e = result;
        // mark the call as a resumption
        this.g |= 0x80000000;
        return this.f.U0(0.0F, this);
    }
}
