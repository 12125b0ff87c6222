/*
 * Wraps an o.c_2 in field a; the static b is one o0.j_2 built at class load from 11, s_2(0) and
 * d0_2(12).
 */
package x0;

import v2.d0_2;

public final class t_2 {

    public static final o0.j_2 b;
    public final o.c_2 a;

    static {
        s_2 factory = new s_2(0);
        d0_2 quantizer = new d0_2(12);
        b = new o0.j_2(11, factory, quantizer);
    }

    public t_2(o.c_2 store) {
        this.a = store;
    }
}
