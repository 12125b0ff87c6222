/*
 * Records the latest layout constraints in sizeState during measuring, and lets a suspending
 * caller obtain them through e.
 */
package app.imageload;

import app.review.e1_2;
import app.review.s0;

import h3.Constraints;

import i2.b0_2;
import i2.Measurable;
import i2.MeasureResult;
import i2.MeasureScope;
import i2.Placeable;

public final class ConstrainedMeasurer implements o6.h_2, b0_2 {
    public final e1_2 sizeState;

    public ConstrainedMeasurer() {
        // Starts from the constraints in y_2.a, so sizeState holds a value before the first
        // measure.
        long defaultConstraints = y_2.a;
        Constraints initial = new Constraints(defaultConstraints);
        this.sizeState = s0.b(initial);
    }

    @Override
    public final Object e(d6.e_2 continuation) {
        return s0.k(new dg.s0(this.sizeState, 2), continuation);
    }

    @Override
    public final MeasureResult c(MeasureScope scope, Measurable measurable, long constraints) {
        // The constraints are recorded before the child is measured, and the layout takes the
        // child's own width and height.
        Constraints current = new Constraints(constraints);

        e1_2 mutableStateFlow = this.sizeState;
        mutableStateFlow.k(null, current);
        Placeable placeable = measurable.d(constraints);
        int width = placeable.a_4;
        int height = placeable.b;

        a0.l_2 placementBlock = new a0.l_2(placeable, 1);
        return scope.M(width, height, db.v_2.a, placementBlock);
    }
}
