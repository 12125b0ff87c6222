/*
 * Restored, untracked and delivered purchase counts that can be summed.
 */
package purchases

data class RestoreCounts(
        val restored: Int = 0,
        val untracked: Int = 0,
        val delivered: Int = 0,
    ) {
        /**
         * Field-by-field sum; RestoreCounts() with all zeros is the identity.
         */
        operator fun plus(other: RestoreCounts): RestoreCounts =
            RestoreCounts(
                restored = restored + other.restored,
                untracked = untracked + other.untracked,
                delivered = delivered + other.delivered,
            )
    }
