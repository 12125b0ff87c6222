/*
 * Stores a b0_2 and a long, and on invoke passes them with the z0.r_2 argument and the flag from
 * z0.b_2.E(1) to l_2.a, returning c0_2.a.
 */
package x0;

import cb.c0_2;

import app.feature.b0_2;

public final class k_2 implements qb.e_2 {
    public final b0_2 a;
    public final long b;

    public k_2(b0_2 provider, long color, int ignored) {
        this.a = provider;
        this.b = color;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        z0.r_2 composer = (z0.r_2) obj;
        ((Integer) obj2).getClass();
        int changed = z0.b_2.E(1);
        l_2.a(this.a, this.b, composer, changed);
        return c0_2.a;
    }
}
