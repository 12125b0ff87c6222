/*
 * Plain purchase result that is not serializable. Status and cashback amount are always present,
 * and every other field may be null.
 */
package purchases.dto

import java.math.BigDecimal

public data class PurchaseReceipt(
  public val purchaseId: Long?,
  public val status: String,
  public val ratePercent: BigDecimal?,
  public val cashbackAmount: BigDecimal,
  public val declineReason: String?,
  public val firstPurchaseBonus: BigDecimal?,
  public val confirmAfter: Long?,
  public val finalCheck: Boolean?,
)
