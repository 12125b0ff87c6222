/*
 * Gives each thread its own java.util.Random, created on that thread's first call.
 */
package random

import java.util.Random

class ThreadLocalRandomSource : RandomSource() {

    private val generators = ThreadLocal.withInitial { Random() }

    override fun getRandom(): Random {
        return generators.get()
    }
}
