/*
 * Base for handlers that carry x and y offsets: subclasses must implement dispatch and may
 * override createResult, which returns null by default.
 */
package app.dispatch

abstract class RequestHandler(
    @JvmField val offsetX: Int = 0,
    @JvmField val offsetY: Int = 0,
) {

    open fun createResult(state: a1.m0_2): z0.a_2? = null

    /**
     * Anonymous subclasses have no simple name, so they print as an empty string.
     */
    final override fun toString(): String = this::class.simpleName ?: ""

    abstract fun dispatch(
        v: a1.m0_2,
        scrollState: z0.c_2,
        m: z0.g2_2,
        event1: h1.k_2,
        itemSource: a1.k0_2,
    )
}
