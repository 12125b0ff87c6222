/*
 * Runs with an a1_2 scope: it builds an e_2 from five stored values and passes it with the stored
 * b1_2 to a1_2.o, then returns c0_2.a. b_2.d creates a new one on each call.
 */
package x0;

import cb.c0_2;

import i2.a1_2;
import i2.b1_2;

import s1.h0_2;

public final class d_2 implements qb.c_2 {
    public final b1_2 a;
    public final t_2 b;
    public final boolean c;
    public final float d;
    public final float e;
    public final h0_2 f;

    public d_2(b1_2 placeable, t_2 slider, boolean enabled, float offset, float trackHeight, h0_2 style) {
        this.a = placeable;
        this.b = slider;
        this.c = enabled;
        this.d = offset;
        this.e = trackHeight;
        this.f = style;
    }

    @Override
    public final Object invoke(Object obj) {
        a1_2 placementScope = (a1_2) obj;
        // Built inside invoke, so each placement gets its own e_2, which reads the t_2 value only
        // when it is invoked.
        e_2 thumbLambda = new e_2(this.b, this.c, this.d, this.e, this.f);
        a1_2.o(placementScope, this.a, thumbLambda);
        return c0_2.a;
    }
}
