/*
 * Holds an animated value of type T in an AnimationState and either drives it toward a target
 * through AnimationRunner or jumps it there with snapTo. Both paths run under one MutatorMutex, so
 * a new call cancels whichever call holds the mutex before its own block runs. During a run,
 * valueState already shows the target while value follows state frame by frame. stopAnimation then
 * clears velocity and the frame clock. The bounds are vectors picked to match the dimension of the
 * velocity vector, and clampToBounds reads them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER") // AnimationVector's and AnimationState's internal members, as the library's own code uses them
package app.core

import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.AnimationVector3D
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.foundation.MutatorMutex
import androidx.compose.runtime.mutableStateOf

class Animatable<T, V : AnimationVector>(
	initialValue: T,
	val converter: TwoWayConverter<T, V>,
	val springTarget: T? = null,
) {
	/**
	 * This is the source of truth for value, velocity and last frame time. AnimationRunner
	 * animates a copy of it and writes each frame back into it.
	 */
	val state = AnimationState(
		typeConverter = converter,
		initialValue = initialValue,
	)

	val isRunningState = mutableStateOf(false)

	val value: T
		get() = state.value

	val valueState = mutableStateOf(initialValue)
	val isRunning: Boolean
		get() = isRunningState.value

	val mutatorMutex = MutatorMutex()
	/**
	 * animateTo uses this spring when no spec is passed. If springTarget is set, it becomes the
	 * per-dimension threshold of the spring.
	 */
	val defaultSpring = SpringAnimationSpec(target = springTarget)

	// Пределы выбираются по размерности вектора скорости.
	val lowerBound: AnimationVector = when (state.velocityVector) {
		is AnimationVector1D -> lowerLimit1D
		is AnimationVector2D -> lowerLimit2D
		is AnimationVector3D -> lowerLimit3D
		else -> lowerLimit4D
	}
	val upperBound: AnimationVector = when (state.velocityVector) {
		is AnimationVector1D -> upperLimit1D
		is AnimationVector2D -> upperLimit2D
		is AnimationVector3D -> upperLimit3D
		else -> upperLimit4D
	}
	/**
	 * clampToBounds compares these with lowerBound and upperBound using equals, and it clamps only
	 * when either one differs.
	 */
	val currentLowerBound: AnimationVector = lowerBound
	val currentUpperBound: AnimationVector = upperBound

	suspend fun animateTo(
		targetValue: T,
		animationSpec: AnimationSpec<T> = defaultSpring,
		block: ((Animatable<T, V>) -> Unit)? = null,
	): AnimationResult<T, V> {
		// The velocity is converted to T and back, so a new animation keeps the momentum of the
		// run it replaces. If nothing was running, stopAnimation has already reset it to zero.
		val initialVelocity = converter.convertFromVector(state.velocityVector)
		val animation = TargetBasedAnimation(
			animationSpec,
			converter,
			value,
			targetValue,
			converter.convertToVector(initialVelocity),
		)
		// This is read before the mutex is taken, because mutate may cancel a running animation,
		// and that animation's stopAnimation sets this to Long.MIN_VALUE.
		val sampleTime = state.lastFrameTimeNanos
		return mutatorMutex.mutate {
			AnimationRunner(initialVelocity, animation, sampleTime, block)
		}
	}

	suspend fun snapTo(value: T) {
		mutatorMutex.mutate {
			// Any running animation is stopped first. Both the state and valueState receive the clamped value.
			stopAnimation()
			val clamped = clampToBounds(value)
			state.value = clamped
			valueState.value = clamped
		}
	}

	fun stopAnimation() {
		state.velocityVector.reset()
		state.lastFrameTimeNanos = Long.MIN_VALUE
		isRunningState.value = false
	}

	/**
	 * Any component outside [lower, upper] is coerced into that range. For example, 1.5 with
	 * bounds 0..1 becomes 1. A new T is built only if some component changed; otherwise the same
	 * value is returned.
	 */
	fun clampToBounds(value: T): T {
		val lower = currentLowerBound
		val upper = currentUpperBound
		if (lower != lowerBound || upper != upperBound) {
			val v = converter.convertToVector(value)
			var modified = false
			for (i in 0 until v.size) {
				if (v[i] < lower[i] || v[i] > upper[i]) {
					v[i] = v[i].coerceIn(lower[i], upper[i])
					modified = true
				}
			}
			if (modified) {
				return converter.convertFromVector(v)
			}
		}
		return value
	}

}

// The dimension defaults: unbounded on both sides (the library's own bounds are private).
private val lowerLimit1D = AnimationVector(Float.NEGATIVE_INFINITY)
private val lowerLimit2D = AnimationVector(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY)
private val lowerLimit3D = AnimationVector(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY)
private val lowerLimit4D = AnimationVector(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY)
private val upperLimit1D = AnimationVector(Float.POSITIVE_INFINITY)
private val upperLimit2D = AnimationVector(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
private val upperLimit3D = AnimationVector(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
private val upperLimit4D = AnimationVector(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
