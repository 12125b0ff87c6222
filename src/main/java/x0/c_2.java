/*
 * Holds a receiver, eight argument values and an int flag. When invoked with a z0.r_2, it calls
 * this.a.b with those eight values, that object and a flag derived from the stored int, returning
 * c0_2.a.
 */
package x0;

import cb.c0_2;

import s1.h0_2;

public final class c_2 implements qb.e_2 {
    public final i_2 a;
    public final t_2 b;
    public final boolean c;
    public final l1.s_2 d;
    public final float e;
    public final h0_2 f;
    public final long g;
    public final float h;
    public final h1.d_2 i;
    public final int j;

    public c_2(i_2 renderer, t_2 slider, boolean enabled, l1.s_2 modifier, float size, h0_2 style, long color, float elevation, h1.d_2 shape, int flags) {
        this.a = renderer;
        this.b = slider;
        this.c = enabled;
        this.d = modifier;
        this.e = size;
        this.f = style;
        this.g = color;
        this.h = elevation;
        this.i = shape;
        this.j = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        z0.r_2 composer = (z0.r_2) obj;
        ((Integer) obj2).getClass();
        // Unlike a_2, the flag comes from the stored j with its lowest bit forced on, so j = 6
        // gives E(7) and j = 7 also gives E(7); a null second argument has already thrown at the
        // getClass call above.
        int changed = z0.b_2.E(this.j | 1);

        this.a.b(this.b,
                this.c,
                this.d,
                this.e,
                this.f,
                this.g,
                this.h,
                this.i,
                composer,
                changed);

        return c0_2.a;
    }
}
