/*
 * Branches on the boolean argument, each branch bracketed by composer.a0 with its own key and by
 * composer.p(false). True calls b3_2.a with the stored long and l_2's values, false hands a
 * remembered f_2 to l_2.a, and composer.U runs when R returns false.
 */
package x0;

import cb.c0_2;

import compose.ui.b3_2;

import app.feature.b0_2;

public final class g_2 implements qb.f_2 {
    public final long a;
    public final t_2 b;

    public g_2(long color, t_2 slider) {
        this.a = color;
        this.b = slider;
    }

    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        boolean enabled = (Boolean) obj;
        z0.r_2 composer = (z0.r_2) obj2;
        int intValue = ((Number) obj3).intValue();
        // When bits 1 and 2 are clear, records 4 if composer.g returns true and 2 otherwise.
        if ((intValue & 6) == 0) {
            intValue |= composer.g(enabled) ? 4 : 2;
        }
        // 0x13 keeps bits 0, 1 and 4: intValue 18 masks to 18, making the second argument false,
        // while intValue 4 masks to 0, making it true.
        if (composer.R(intValue & 1, (intValue & 0x13) != 18)) {
            if (enabled) {
                composer.a0(-499784343);
                float size = l_2.a;
                b3_2.a(androidx.compose.foundation.layout.d_2.l(l1.p_2.a, l_2.c), this.a, size, 0L, 0, 0.0F, composer, 390, 56);
                composer.p(false);
            } else {
                composer.a0(-499540745);
                t_2 sliderState = this.b;
                boolean changed = composer.f(sliderState);
                Object rememberedValue = composer.O();
                // A new f_2 is created only when composer.f reports a change or the slot holds
                // z0.n_2.a, and is then stored with l0.
                if (changed || rememberedValue == z0.n_2.a) {
                    rememberedValue = new f_2(sliderState);
                    composer.l0(rememberedValue);
                }
                l_2.a((b0_2) rememberedValue, this.a, composer, 0);
                composer.p(false);
            }
        } else {
            composer.U();
        }
        return c0_2.a;
    }
}
