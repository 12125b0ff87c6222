/*
 * Applies the t_2's current value to an e0_2 scope. r receives an amount built from that value and
 * c, and i receives the density-scaled d only in the raised case. Then l receives the style and
 * d(true) runs.
 */
package x0;

import cb.c0_2;

import s1.e0_2;
import s1.h0_2;

public final class e_2 implements qb.c_2 {
    public final t_2 a;
    public final boolean b;
    public final float c;
    public final float d;
    public final h0_2 e;

    public e_2(t_2 slider, boolean enabled, float offset, float elevation, h0_2 style) {
        this.a = slider;
        this.b = enabled;
        this.c = offset;
        this.d = elevation;
        this.e = style;
    }

    @Override
    public final Object invoke(Object obj) {
        e0_2 drawScope = (e0_2) obj;
        t_2 sliderState = this.a;
        // raised is 0 only when the value is not above 0 and b is false, so 0.5 or b = true gives
        // 1; NaN also counts as not above 0.
        int raised = !(((Number) sliderState.a.d()).floatValue() > 0.0F) && !this.b ? 0 : 1;
        // the low 32 bits of the packed size are subtracted from the scaled offset
        drawScope.r(((Number) sliderState.a.d()).floatValue() * drawScope.O(this.c) - Float.intBitsToFloat((int) (drawScope.o & 0xffffffffL)));
        // With density 2 and d = 4, the raised case passes 8.0, and the other case passes 0.0.
        drawScope.i(raised != 0 ? drawScope.p.getDensity() * this.d : 0.0F);
        drawScope.l(this.e);
        drawScope.d(true);
        return c0_2.a;
    }
}
