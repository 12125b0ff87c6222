/*
 * Runs one animation for Animatable.animateTo. It seeds the velocity, publishes the target and the
 * running flag, then animates a separate AnimationState frame by frame and copies each frame into
 * the Animatable's state. On a normal end and on cancellation it calls stopAnimation, so isRunning
 * goes false and the velocity is cleared.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER") // AnimationState's internal setters, copy() and animate(), as the library's own code uses them
package app.core

import androidx.compose.animation.core.AnimationEndReason
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.copy
import androidx.compose.animation.core.updateState
import kotlinx.coroutines.CancellationException

internal suspend inline fun <T, V : AnimationVector> Animatable<T, V>.AnimationRunner(
    obj: T,
    spec: TargetBasedAnimation<T, V>,
    sampleTime: Long,
    noinline block: ((Animatable<T, V>) -> Unit)?,
): AnimationResult<T, V> {
    try {
        state.velocityVector = converter.convertToVector(obj)
        valueState.value = spec.targetValue
        isRunningState.value = true
        // Animating a copy means the Animatable's own state changes only through updateState in
        // the frame callback.
        val animationState = AnimationState(
            typeConverter = converter,
            initialValue = state.value,
            initialVelocityVector = state.velocityVector.copy(),
            lastFrameTimeNanos = state.lastFrameTimeNanos,
            finishedTimeNanos = Long.MIN_VALUE,
            isRunning = state.isRunning,
        )
        var boundReached = false
        animationState.animate(spec, sampleTime) {
            // Каждый кадр: проверка выхода за границы и вызов пользовательского колбэка.
            updateState(this@AnimationRunner.state)
            val clamped = clampToBounds(animationState.value)
            if (clamped != animationState.value) {
                boundReached = true
            }
            block?.invoke(this@AnimationRunner)
        }
        // BoundReached is chosen if any frame was outside the bounds. The flag only affects the
        // reported reason.
        val endReason = if (boundReached) AnimationEndReason.BoundReached else AnimationEndReason.Finished
        val newState = animationState
        stopAnimation()
        return AnimationResult(endReason = endReason, endState = newState)
    } catch (e: CancellationException) {
        stopAnimation()
        throw e
    }
}
