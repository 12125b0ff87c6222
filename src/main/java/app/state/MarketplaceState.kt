package app.state

import app.cashback.model.MarketplaceConnections
import app.cashback.model.Shop

/** The marketplace accounts screen's state (StateViewModel): the supported marketplaces and the account's connections. */
data class MarketplaceState(
    val marketplaces: List<Shop>,
    val connections: MarketplaceConnections,
)
