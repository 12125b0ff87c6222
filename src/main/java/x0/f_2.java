/*
 * Supplies, on each invoke, the current float held in the t_2's a field.
 */
package x0;

import app.feature.b0_2;

public final class f_2 implements b0_2 {
    public final t_2 a;

    public f_2(t_2 slider) {
        this.a = slider;
    }

    @Override
    public final float invoke() {
        return ((Number) this.a.a.d()).floatValue();
    }
}
