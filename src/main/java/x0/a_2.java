/*
 * Stores a fixed set of constructor arguments. When invoked with a z0.r_2 and an Integer, it
 * replays them into this.a.a together with that object and a flag from z0.b_2.E, then returns
 * c0_2.a.
 */
package x0;

import cb.c0_2;

public final class a_2 implements qb.e_2 {
    public final i_2 a;
    public final t_2 b;
    public final boolean c;
    public final l1.s_2 d;
    public final long e;
    public final long f;
    public final float g;

    public a_2(i_2 state, t_2 slider, boolean enabled, l1.s_2 modifier, long primaryColor, long secondaryColor, float radius, int flags) {
        this.a = state;
        this.b = slider;
        this.c = enabled;
        this.d = modifier;
        this.e = primaryColor;
        this.f = secondaryColor;
        this.g = radius;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        z0.r_2 composer = (z0.r_2) obj;
        ((Integer) obj2).getClass();
        // The Integer is cast and dereferenced just above, so a null or non-Integer second
        // argument throws; E gets the constant 1572865 and not that value.
        int changed = z0.b_2.E(1572865);
        this.a.a(this.b, this.c, this.d, this.e, this.f, this.g, composer, changed);
        return c0_2.a;
    }
}
