/*
 * Captures seven values. When invoked with a z0.r_2, it passes all seven plus that object and the
 * flag from z0.b_2.E(1572865) to l_2.b, returning c0_2.a.
 */
package x0;

import cb.c0_2;

public final class j_2 implements qb.e_2 {
    public final boolean a;
    public final qb.a_2 b;
    public final l1.s_2 c;
    public final t_2 d;
    public final l1.e_2 e;
    public final qb.f_2 f;
    public final h1.d_2 g;

    public j_2(boolean checked, qb.a_2 onToggle, l1.s_2 modifier, t_2 slider, l1.e_2 interaction, qb.f_2 content, h1.d_2 shape, int flags) {
        this.a = checked;
        this.b = onToggle;
        this.c = modifier;
        this.d = slider;
        this.e = interaction;
        this.f = content;
        this.g = shape;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        z0.r_2 composer = (z0.r_2) obj;
        ((Integer) obj2).getClass();
        // The flag is a constant, independent of the Integer argument, which must still be
        // non-null for the getClass call above.
        int changed = z0.b_2.E(1572865);

        l_2.b(this.a,
                this.b,
                this.c,
                this.d,
                this.e,
                this.f,
                this.g,
                composer,
                changed);

        return c0_2.a;
    }
}
