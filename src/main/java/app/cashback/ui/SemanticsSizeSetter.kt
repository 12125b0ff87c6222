package app.cashback.ui

import ranges.FloatRange
import semantics.RangeInfo
import semantics.SemanticsScope
import semantics.SemanticsSetters

/**
 * Reports size as range info over a float range bounded by 1f, so size is expected as a fraction
 * from 0 to 1.
 */
class SemanticsSizeSetter(private val size: Float) : (SemanticsScope) -> Unit {
    override fun invoke(sc: SemanticsScope) {
        with(sc) {
            SemanticsSetters.setRangeInfo(this, RangeInfo(size, FloatRange(1f)))
        }
    }
}
