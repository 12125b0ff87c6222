/*
 * Serializable order snapshot in which domain, order id and amount are required text, and payment,
 * delivery and confirmation fields stay optional.
 */
package purchases.dto

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * When orderRef is absent, each construction or decode draws a fresh random UUID. Source and
 * currency fall back to fixed values.
 */
@Serializable
public data class StoredPayloadDto(
  public val domain: String,
  public val orderId: String,
  public val amount: String,
  public val paymentState: String? = null,
  public val deliveryState: String? = null,
  public val positions: Int? = null,
  public val deliveredAt: String? = null,
  public val orderRef: String = UUID.randomUUID().toString(),
  public val source: String = "MARKETPLACE_PAGE",
  public val acquirerHost: String? = null,
  public val currency: String = "RUB",
  public val reportedOrderId: String? = null,
  public val confirmAfter: Long? = null,
  public val finalCheck: Boolean? = null,
  public val finalCheckCompleted: Boolean = false,
  public val transitSeenAt: Long? = null,
) {
  /**
   * An empty companion lets extension functions be declared on StoredPayloadDto.Companion.
   */
  public companion object
}
