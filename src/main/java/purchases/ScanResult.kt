package purchases

import java.math.BigDecimal

/**
 * Every field except scanError defaults to null, false or empty, so a failed scan needs only
 * scanError set; absent values stay null rather than zero.
 */
data class ScanResult(

    val scanError: Boolean,

  val purchase: PurchasePayload? = null,

  val domain: String? = null,

  val paidOrderId: String? = null,

  val orders: List<Any?> = emptyList(),

  val scannedAmount: BigDecimal? = null,

  val checkoutPayMethod: String? = null,

  val paymentNegative: Boolean = false,

  val scannedPayment: String? = null,

  val purchaseAttempt: Boolean = false,

  val trustedLateId: String? = null,

  val onOrderPage: Boolean = false,

  val topOrderPayment: String? = null,

  val tabId: String? = null,
  val carriedAmount: BigDecimal? = null,

  val observedOrderId: String? = null,
  val checkoutPage: Boolean = false,
  val rescan: Boolean = false,

  val onOrderHistory: Boolean = false,

  val scannedPositions: Int? = null,

  // Scanner output the order-status check clears before submitting (raw page, its URL, debug
  // info) and the flags it resets (cut-off or incomplete order list).
  val rawHtml: String? = null,
  val pageUrl: String? = null,
  val debugInfo: String? = null,
  val truncated: Boolean = false,
  val partial: Boolean = false,

  // The scanner found no order list on the page.
  val notOrdersPage: Boolean = false,

  // A promo window of the tab was still open when the page was scanned.
  val promoWindowActive: Boolean = false
)

/**
 * Host pair is fixed at creation while amount, orderId and the processing, success and emitted
 * flags are mutable and start unset or false.
 */
data class Frame(
  val aggregatorHost: String,
  val merchantHost: String,
  var amount: String? = null,
  var orderId: String? = null,
  var processing: Boolean = false,
  var success: Boolean = false,
  var emitted: Boolean = false
)
