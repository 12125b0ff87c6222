/*
 * Measure policy whose size comes only from the incoming constraints; ZERO and ONE are shared
 * instances for the two switchId values.
 */
package app.imageload;

import i2.MeasurePolicy;
import i2.MeasureResult;
import i2.MeasureScope;

import java.util.List;

import app.browser.data.SwitchLambda;

public final class SizedMeasurePolicy implements MeasurePolicy {
    public static final SizedMeasurePolicy ZERO = new SizedMeasurePolicy(0);
    public static final SizedMeasurePolicy ONE = new SizedMeasurePolicy(1);

    public final int switchId;

    public SizedMeasurePolicy(int switchId) {
        this.switchId = switchId;
    }

    @Override
    public MeasureResult d(MeasureScope scope, List list, long constraints) {
        // Both switchId values take the same path: the width comes from Constraints.j, the height
        // from Constraints.i, and placement is done by a SwitchLambda with id 28.
        if (switchId == 0) {
            int width = h3.Constraints.j(constraints);
            int height = h3.Constraints.i(constraints);
            SwitchLambda placementBlock = new SwitchLambda(28);
        return scope.M(width, height, db.v_2.a, placementBlock);
        } else {
            int width = h3.Constraints.j(constraints);
            int height = h3.Constraints.i(constraints);
            SwitchLambda placementBlock = new SwitchLambda(28);
        return scope.M(width, height, db.v_2.a, placementBlock);
        }
    }
}
