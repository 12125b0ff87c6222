/*
 * Describes a tween animation over Float values: vectorize passes the three constructor values to
 * VectorizedTweenSpec, and equals and hashCode compare the same three, so specs built from equal
 * values match.
 */
package app.core

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.DurationBasedAnimationSpec
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec
import androidx.compose.animation.core.VectorizedTweenSpec

/** Элемент модификатора: содержит параметры для создания узла */
class SizeModifierElement(
    val minWidth: Int,
    val maxWidth: Int,
    val shape: Easing,
) : DurationBasedAnimationSpec<Float> {

    /**
     * Equal only when all three fields match; shape is compared by its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other is SizeModifierElement) {
            if (other.minWidth == minWidth && other.maxWidth == maxWidth && other.shape == shape) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        val base = minWidth * 31
        // Example: minWidth 2, maxWidth 5 and a shape hash of 7 give (7 + 62) * 31 + 5 = 2144.
        return (shape.hashCode() + base) * 31 + maxWidth
    }

    /**
     * minWidth becomes the tween's duration in milliseconds and maxWidth its start delay; the
     * converter is not used.
     */
    override fun <V : AnimationVector> vectorize(context: TwoWayConverter<Float, V>): VectorizedDurationBasedAnimationSpec<V> =
        VectorizedTweenSpec(minWidth, maxWidth, shape)
}
