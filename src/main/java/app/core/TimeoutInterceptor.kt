/*
 * Wraps another interceptor so that each call it returns is wrapped in a TimeoutCall carrying the
 * same timeout.
 */
package app.core

/**
 * Оборачивает [Interceptor] и передаёт [timeout] в каждый результат [intercept].
 */
class TimeoutInterceptor(delegate: BaseInterceptor, timeout: Long) : Interceptor {
    val delegate: Interceptor = delegate
    val timeout: Long = timeout

    override fun intercept(chain: Chain): Call {
        val call = delegate.intercept(chain)
        return TimeoutCall(call, timeout)
    }

    override fun equals(other: Any?): Boolean {
        return other is TimeoutInterceptor
                && other.timeout == timeout
                && other.delegate == delegate
    }

    /**
     * Combines both fields compared by equals, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        return 31 * delegate.hashCode() + timeout.hashCode()
    }
}
