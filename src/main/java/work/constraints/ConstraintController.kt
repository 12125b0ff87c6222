/*
 * Decides whether a WorkSpec needs one of three constraints, chosen by trackerMode, and exposes
 * observation as a flow built around this controller. The secondary constructors set trackerMode
 * and threshold together, while the primary one leaves both at 0, which selects the charging
 * check.
 */
package work.constraints

import app.feature.BackgroundWorkLambda
import app.review.FlowBuilder
import flows.FlowState
import work.config.Constraints
import work.spec.WorkSpec
import work.trackers.ConstraintTracker

class ConstraintController(
    @JvmField val tracker: ConstraintTracker,
    marker: Byte,
    flag: Boolean
) : ConstraintObserver {
    @JvmField
    var trackerMode: Int = 0

    @JvmField
    var threshold: Int = 0

    constructor(tracker: ConstraintTracker, mode: Int) : this(tracker, 0.toByte(), false) {
        trackerMode = mode
        // Mode 2 gets threshold 9 and every other mode 6; the one-argument constructor below uses
        // mode 1 with threshold 5.
        threshold = when (mode) {
            2 -> 9
            else -> 6
        }
    }

    constructor(tracker: ConstraintTracker) : this(tracker, 0.toByte(), false) {
        trackerMode = 1
        threshold = 5
    }

    override fun isConstrained(workSpec: WorkSpec): Boolean {
        // Mode 0 checks charging, 1 checks battery not low, and any other value, including 2,
        // checks storage not low.
        return when (trackerMode) {
            0 -> workSpec.constraints.requiresCharging
            1 -> workSpec.constraints.requiresBatteryNotLow
            else -> workSpec.constraints.requiresStorageNotLow
        }
    }

    override fun observeConstraints(constraints: Constraints): FlowState {
        return FlowBuilder.build(BackgroundWorkLambda(this, null, 1))
    }
}
