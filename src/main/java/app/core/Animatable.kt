/*
 * Holds one animated value with its state, running flag and value state, and changes it either by
 * animateTo or by snapTo. animateTo builds a FiniteAnimationSpec from the current value, the
 * target and the current velocity, then passes it with the last frame time to AnimationRunner
 * inside mutatorMutex.mutate. snapTo stops any run and writes a clamped value into valueState.
 * stopAnimation clears velocity, frame time and the running flag, and AnimationRunner calls it
 * when a run ends or is cancelled.
 */
package app.core

import results.AnimationResult
import runtime.ComposerUpdater

class Animatable<T, V : AnimationVector>(
	initialValue: T,
	val converter: TwoWayConverter<T, V>,
	val springTarget: T? = null,
) {
	/**
	 * Holds the live value, velocity vector and last frame time; animateTo reads them and
	 * stopAnimation resets them.
	 */
	val state = AnimationState(
		converter = converter,
		value = initialValue,
	)

	val isRunningState = ComposerUpdater.stateOf(false)

	val value: T
		get() = state.value

	/**
	 * AnimationRunner writes the target here at the start of a run, and snapTo writes the snapped
	 * value here; value reads state, not this.
	 */
	val valueState = ComposerUpdater.stateOf(initialValue)
	val isRunning: Boolean
		get() = isRunningState.value

	val mutatorMutex = TextRange()
	val defaultSpring = SpringAnimationSpec(target = springTarget)

	// Пределы выбираются по размерности вектора скорости.
	val lowerBound: AnimationVector = when (state.velocityVector) {
		is Vector1D -> lowerLimit1D
		is Vector2D -> lowerLimit2D
		is Vector3D -> lowerLimit3D
		else -> lowerLimit4D
	}
	/**
	 * Same dimension rule as the lower bound: any velocity vector that is not 1D, 2D or 3D gets
	 * the 4D limits.
	 */
	val upperBound: AnimationVector = when (state.velocityVector) {
		is Vector1D -> upperLimit1D
		is Vector2D -> upperLimit2D
		is Vector3D -> upperLimit3D
		else -> upperLimit4D
	}
	/**
	 * Both start equal to the dimension limits, so clampToBounds returns its input unchanged until
	 * they differ.
	 */
	val currentLowerBound: AnimationVector = lowerBound
	val currentUpperBound: AnimationVector = upperBound

	suspend fun animateTo(
		targetValue: T,
		animationSpec: AnimationSpecBase<T> = defaultSpring,
		block: ((Animatable<T, V>) -> Unit)? = null,
	): AnimationResult {
		// The velocity is converted to T here and converted back to a vector for the spec;
		// AnimationRunner converts the T form again into state.velocityVector.
		val initialVelocity = converter.convertFromVector(state.velocityVector)
		val animation = FiniteAnimationSpec(
			animationSpec,
			converter,
			value,
			targetValue,
			converter.convertToVector(initialVelocity),
		)
		// Read before mutate, so the run starts from the frame time current at the call.
		val sampleTime = state.lastFrameTime
		return mutatorMutex.mutate {
			AnimationRunner(initialVelocity, animation, sampleTime, block)
		}
	}

	suspend fun snapTo(value: T) {
		mutatorMutex.mutate {
			stopAnimation()
			valueState.value = clampToBounds(value)
		}
	}

	fun stopAnimation() {
		state.velocityVector.reset()
		// Long.MIN_VALUE marks that no frame has been recorded.
		state.lastFrameTime = Long.MIN_VALUE
		isRunningState.value = false
	}

	fun clampToBounds(value: T): T {
		val lower = currentLowerBound
		val upper = currentUpperBound
		// Each component is checked only when a current bound differs from its default; e.g. with
		// bounds 0..10 a component of 12 becomes 10 and sets modified. If nothing is out of range,
		// the original value is returned without converting back.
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
