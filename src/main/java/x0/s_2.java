package x0;

import kotlin.jvm.functions.Function2;

/**
 * Save half of t_2's Saver: kind 0 keeps the pull distance (the animatable's value).
 */
public final class s_2 implements Function2 {
    public final int a;

    public s_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object invoke(Object scope, Object value) {
        return ((t_2) value).a.getValue();
    }
}
