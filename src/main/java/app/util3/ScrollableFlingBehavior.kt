/*
 * Implements FlingBehavior, and performFling runs flingDelta with a no-op per-step callback.
 * flingDelta calls smoothScroll, which runs a SmoothScrollBlock in a context carrying flingSpec
 * and then calls the callback once with 0f. flingDelta then reduces the result to a remaining
 * velocity. animateApproach chooses between a decay and a spring approach and returns the final
 * animation state. equals and hashCode both use the three constructor properties.
 */
package app.util3

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.calculateTargetValue
import androidx.compose.foundation.gestures.DefaultScrollMotionDurationScale
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.ui.MotionDurationScale
import animation.TargetApproachAnimation
import app.coroutines.ScrollDefaults
import app.coroutines.SmoothScrollBlock
import compat.DecayApproachAnimation
import kotlinx.coroutines.withContext
import snapping.SnapPositionProvider
import kotlin.math.absoluteValue

class ScrollableFlingBehavior(
    val scrollScope: SnapPositionProvider,
    val decayAnimationSpec: DecayAnimationSpec<Float>,
    val springAnimationSpec: AnimationSpec<Float>
) : FlingBehavior {
    /**
     * Motion duration scale placed in the coroutine context while smoothScroll runs its block.
     */
    val flingSpec: MotionDurationScale = DefaultScrollMotionDurationScale

    override suspend fun ScrollScope.performFling(
        initialVelocity: Float
    ): Float {
        return flingDelta(this, initialVelocity, ScrollDefaults.NoOpScroll)
    }

    suspend fun animateApproach(
        scope: ScrollScope,
        flingVelocity: Float,
        targetVelocity: Float,
        onEffectiveFling: FloatSubtractor
    ): AnimationState<Float, AnimationVector1D> {
        // When either value is zero nothing animates, and a fresh state built from the two
        // arguments is returned at once.
        if (flingVelocity.absoluteValue == 0f || targetVelocity.absoluteValue == 0f) {
            return AnimationState(initialValue = flingVelocity, initialVelocity = targetVelocity)
        }

        // Decay when its natural travel covers the distance, otherwise animate to the target.
        val animation =
            if (decayAnimationSpec.calculateTargetValue(0f, targetVelocity).absoluteValue
                >= flingVelocity.absoluteValue
            ) {
                DecayApproachAnimation(decayAnimationSpec)
            } else {
                TargetApproachAnimation(springAnimationSpec)
            }

        // Both approach types take the same scope, values and onEffectiveFling, and only the
        // target state of their result is returned.
        val result =
            animation.approach(
                scope,
                flingVelocity,
                targetVelocity,
                onEffectiveFling
            )
        return result.target
    }

    suspend fun smoothScroll(
        scope: ScrollScope,
        velocity: Float,
        block: (Float) -> Unit
    ): AgentEvent {
        val flingResult =
            withContext(flingSpec, SmoothScrollBlock(this, velocity, block, scope))
        // Called once the block completes normally, so the callback's last report is 0f.
        block(0f)
        return flingResult
    }

    suspend fun flingDelta(
        scope: ScrollScope,
        velocity: Float,
        block: (Float) -> Unit
    ): Float {
        val flingResult = smoothScroll(scope, velocity, block)
        // A zero velocity in the result maps to 0f; otherwise the velocity is read from the
        // result's target.
        return if (flingResult.velocity != 0f) {
            flingResult.target.velocity
        } else {
            0f
        }
    }

    override fun equals(other: Any?): Boolean {
        when (other) {
            !is ScrollableFlingBehavior -> return false
            else -> {
                if (other.springAnimationSpec != springAnimationSpec ||
                    other.decayAnimationSpec != decayAnimationSpec ||
                    other.scrollScope != scrollScope
                ) {
                    return false
                }
                return true
            }
        }
    }

    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, so equal instances get equal hashes:
        // ((spring * 31) + decay) * 31 + scrollScope.
        var result = springAnimationSpec.hashCode() * 31
        result = (result + decayAnimationSpec.hashCode()) * 31
        result += scrollScope.hashCode()
        return result
    }
}
