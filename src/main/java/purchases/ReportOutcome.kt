package purchases

import java.math.BigDecimal

/** Result of a merchant purchase-report submission, enough for the caller
 *  to drive the user-visible outcome. */
data class ReportOutcome(
    val kind: OutcomeKind,
    val status: String? = null,
    val confirmAfter: Long? = null,
    val finalCheck: Boolean? = null,
    val firstPurchaseBonus: BigDecimal? = null,
    val duplicate: Boolean = false,
    val backendErrorId: String? = null,
    /** purchase id, so the success message can name it */
    val purchaseId: Long? = null,
    val cashbackAmount: BigDecimal? = null,
    val ratePercent: BigDecimal? = null,
    val declineReason: String? = null,
    /** backend status for analytics */
    val analyticsStatus: String? = null,
) {
    companion object {
        /**
         * Shared instances carrying only a kind; every other field stays at its default (null or
         * false).
         */
        val DELIVERED = ReportOutcome(OutcomeKind.DELIVERED)
        val DEFERRED = ReportOutcome(OutcomeKind.DEFERRED)
    }
}
