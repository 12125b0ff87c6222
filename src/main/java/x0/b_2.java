/*
 * Measures the p0_2 with the a field of the h3.a_2 value, then returns measureScope.M sized to the
 * result's a_4 and b. It passes along a d_2 built from that b1_2 and the five stored values, and
 * that d_2 later places the measurement with an e_2.
 */
package x0;

import db.v_2;

import i2.b1_2;
import i2.p0_2;
import i2.s0;

import s1.h0_2;

public final class b_2 implements qb.f_2 {
    public final t_2 a;
    public final boolean b;
    public final float c;
    public final float d;
    public final h0_2 e;

    public b_2(t_2 slider, boolean enabled, float thumbSize, float trackWidth, h0_2 style) {
        this.a = slider;
        this.b = enabled;
        this.c = thumbSize;
        this.d = trackWidth;
        this.e = style;
    }

    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        s0 measureScope = (s0) obj;
        b1_2 measure = ((p0_2) obj2).d(((h3.a_2) obj3).a);
        int width = measure.a_4;
        int height = measure.b;
        // A fresh d_2 is created on each call, so it always holds this pass's measurement.
        d_2 trackLambda = new d_2(measure, this.a, this.b, this.c, this.d, this.e);
        return measureScope.M(width, height, v_2.a, trackLambda);
    }
}
