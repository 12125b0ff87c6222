package x0;

import androidx.compose.animation.core.Animatable;
import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverKt;

import v2.d0_2;

/**
 * Pull-to-refresh state wrapping the pull distance a; b is its Saver, a shared static built once.
 */
public final class t_2 {

    public static final Saver b;
    public final Animatable a;

    static {
        s_2 factory = new s_2(0);
        d0_2 quantizer = new d0_2(12);
        b = SaverKt.Saver(factory, quantizer);
    }

    public t_2(Animatable store) {
        this.a = store;
    }
}
