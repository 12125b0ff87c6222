/*
 * Defines a spring spec whose vectorize builds the FloatSpringSpec used for each dimension, with
 * damping and stiffness shared across them. equals and hashCode cover all three constructor
 * values, so specs built with the same settings compare equal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // AnimationVector's internal size and get, as the library's own code uses them
package app.core

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.Animations
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.FloatSpringSpec
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorizedFloatAnimationSpec

class SpringAnimationSpec<T>(
	val dampingRatio: Float = 1f,
	val stiffness: Float = 1500f,
	val target: T? = null,
) : FiniteAnimationSpec<T> {

	override fun <V : AnimationVector> vectorize(converter: TwoWayConverter<T, V>): VectorizedFloatAnimationSpec<V> {
		// With a target, each dimension's spring gets the target as its threshold. Without one, a single
		// spring uses the fixed 0.01f.
		val thresholdVector = if (target == null) null else converter.convertToVector(target)
		val animations: Animations = if (thresholdVector != null) {
			// Dimension i uses component i of the target as its visibility threshold. For example,
			// a 2D target of (0.5, 2) gives thresholds 0.5 and 2.
			val perDimension = (0 until thresholdVector.size).map { FloatSpringSpec(dampingRatio, stiffness, thresholdVector[it]) }
			object : Animations { override fun get(index: Int) = perDimension[index] }
		} else {
			val single = FloatSpringSpec(dampingRatio, stiffness, 0.01f)
			object : Animations { override fun get(index: Int) = single }
		}
		val vectorizedSpring = VectorizedFloatAnimationSpec<V>(animations)
		return vectorizedSpring
	}

	override fun equals(other: Any?): Boolean =
		other is SpringAnimationSpec<*> &&
			other.dampingRatio == dampingRatio &&
			other.stiffness == stiffness &&
			other.target == target

	/**
	 * Folds target, dampingRatio and stiffness together with multiplier 31, matching the fields
	 * that equals checks. A null target contributes 0.
	 */
	override fun hashCode(): Int {
		var result = (target?.hashCode() ?: 0) * 31
		result = (dampingRatio.hashCode() + result) * 31
		return stiffness.hashCode() + result
	}
}
