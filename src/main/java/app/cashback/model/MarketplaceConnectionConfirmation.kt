/*
 * Reports a connected shop, the connected count and whether a target was reached.
 */
package app.cashback.model

data class MarketplaceConnectionConfirmation(
    val shop: KnownApp,
    val connectedCount: Int,
    val reachedTarget: Boolean,
)
