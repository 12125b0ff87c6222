package util

import app.repo.RepositoryView

/**
 * A no-argument callback bound to one value; [kind] picks what it reads. Kind 16 gives the
 * signed-in account's id from a [RepositoryView] (null while nobody is signed in), which the
 * shopping tracker's script injector uses to drop cached checkout data when the account changes.
 */
class BoundCallback(private val kind: Int, private val target: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        16 -> (target as RepositoryView).handler.value?.id
        else -> throw IllegalArgumentException("BoundCallback kind $kind")
    }
}
