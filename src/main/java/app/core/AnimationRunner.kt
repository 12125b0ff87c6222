/*
 * Runs one animation for an Animatable. It stores the given velocity as a vector, publishes the
 * target to valueState, sets the running flag, then animates a separate AnimationState whose
 * velocity comes from copyVector. Each frame checks clamping and calls the caller's block. The
 * result is BoundReached if any frame needed clamping and Finished otherwise, with the copied
 * state as the end state; stopAnimation runs after a normal end and on cancellation.
 */
package app.core

import kotlinx.coroutines.CancellationException
import results.AnimationResult

internal suspend inline fun <T, V : AnimationVector> Animatable<T, V>.AnimationRunner(
    obj: T,
    spec: FiniteAnimationSpec,
    sampleTime: Long,
    noinline block: ((Animatable<T, V>) -> Unit)?,
): AnimationResult {
    try {
        state.velocityVector = converter.convertToVector(obj)
        valueState.value = spec.targetValue
        isRunningState.value = true
        val animationState = AnimationState(
            converter = converter,
            value = state.value,
            velocityVector = copyVector(state.velocityVector),
            lastFrameTime = state.lastFrameTime,
            finishedTime = Long.MIN_VALUE,
            isRunning = state.isRunning,
        )
        // Once set by any frame, this flag stays set, so later in-range frames still yield
        // BoundReached.
        var boundReached = false
        animate(animationState, spec, sampleTime) {
            // Каждый кадр: проверка выхода за границы и вызов пользовательского колбэка.
            val clamped = clampToBounds(animationState.value)
            if (clamped != animationState.value) {
                boundReached = true
            }
            // The block receives the Animatable itself, not the per-frame animationState.
            block?.invoke(this@AnimationRunner)
        }
        val endReason = if (boundReached) AnimationEndReason.BoundReached else AnimationEndReason.Finished
        val newState = animationState
        stopAnimation()
        return AnimationResult(endReason = endReason, endState = newState)
    } catch (e: CancellationException) {
        // State is reset before rethrowing so the cancellation still reaches the caller's
        // coroutine.
        stopAnimation()
        throw e
    }
}
