/*
 * When composer.R allows it, calls q8.b_2.a with the stored boolean, a g3_2.i value for
 * DefaultEffects and an h1.e_2.d wrapper around a g_2 built from the stored long and t_2;
 * otherwise it calls composer.U.
 */
package x0;

import cb.c0_2;

import compose.ui.g3_2;

public final class h_2 implements qb.f_2 {
    public final boolean a;
    public final long b;
    public final t_2 c;

    public h_2(boolean enabled, long color, t_2 slider) {
        this.a = enabled;
        this.b = color;
        this.c = slider;
    }

    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        w.r_2 scope = (w.r_2) obj;
        z0.r_2 composer = (z0.r_2) obj2;
        int intValue = ((Number) obj3).intValue();
        // 0x11 keeps bits 0 and 4, so intValue 16 masks to 16 and makes the second argument false.
        if (composer.R(intValue & 1, (intValue & 0x11) != 16)) {
            q8.b_2.a(this.a,
                    null, g3_2.i(y0.n_2.DefaultEffects, composer), null, h1.e_2.d(-2064098104, new g_2(this.b, this.c), composer), composer, 24576);
        } else {
            composer.U();
        }

        return c0_2.a;
    }
}
