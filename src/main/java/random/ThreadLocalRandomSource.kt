@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS") // the library's internal base class, as its own code uses it

package random

import java.util.Random

class ThreadLocalRandomSource : kotlin.random.AbstractPlatformRandom() {

    /**
     * Each thread gets its own Random on first use, so callers never share one generator across
     * threads.
     */
    private val generators = ThreadLocal.withInitial { Random() }

    override val impl: Random
        get() {
        return generators.get()
    }
}
