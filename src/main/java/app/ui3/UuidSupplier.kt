/*
 * Returns a fresh random UUID string for kind 0 and null for any other kind, through three shared
 * instances.
 */
package app.ui3

import java.util.UUID

class UuidSupplier(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> UUID.randomUUID().toString()
            else -> null
        }
    }

    companion object {
        val UUID_PROVIDER = UuidSupplier(0)
        val NULL_PROVIDER = UuidSupplier(1)
        val NULL_PROVIDER_ALT = UuidSupplier(2)
    }
}
