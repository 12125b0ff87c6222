package x0;

import kotlin.jvm.functions.Function0;

/**
 * Reads the current pull distance on each call.
 */
public final class f_2 implements Function0 {
    public final t_2 a;

    public f_2(t_2 slider) {
        this.a = slider;
    }

    @Override
    public final Object invoke() {
        return ((Number) this.a.a.getValue()).floatValue();
    }
}
