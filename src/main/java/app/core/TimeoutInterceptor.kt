@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the library's internal delayed(), as its own code uses it
package app.core

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorizedAnimationSpec
import androidx.compose.animation.core.delayed

/**
 * Оборачивает [Interceptor] и передаёт [timeout] в каждый результат [intercept].
 */
class TimeoutInterceptor<T>(delegate: AnimationSpec<T>, timeout: Long) : AnimationSpec<T> {
    val delegate: AnimationSpec<T> = delegate
    val timeout: Long = timeout

    /**
     * The delegate's call is wrapped on every invocation, so each result carries this timeout.
     * (The library's start-delay wrapper is private; its delayed() builds it.)
     */
    override fun <V : AnimationVector> vectorize(chain: TwoWayConverter<T, V>): VectorizedAnimationSpec<V> {
        val call = delayed(delegate, timeout)
        return call.vectorize(chain)
    }

    override fun equals(other: Any?): Boolean {
        return other is TimeoutInterceptor<*>
                && other.timeout == timeout
                && other.delegate == delegate
    }

    /**
     * Built from the same two fields equals compares, so equal interceptors share a hash code.
     */
    override fun hashCode(): Int {
        return 31 * delegate.hashCode() + timeout.hashCode()
    }
}
