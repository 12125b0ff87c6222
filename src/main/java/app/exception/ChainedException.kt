/*
 * Pairs a throwable with its parent's list index and mechanism label.
 */
package app.exception

internal class ChainedException(
    val throwable: Throwable,
    val parentId: Int?,
    val mechanismType: String,
)
