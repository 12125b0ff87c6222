/*
 * Tracks connected shops, their account ids and blocked shops; every method returns a copy.
 */
package app.cashback.model

data class MarketplaceConnections(
    val connected: Set<KnownApp> = emptySet(),
    val accountIds: Map<KnownApp, String> = emptyMap(),
    val blocked: Set<KnownApp> = emptySet(),
) {
    /**
     * Blocks the shop, so later accountId calls for it are ignored.
     */
    fun disconnected(shop: KnownApp): MarketplaceConnections {
        return copy(
            connected = connected - shop,
            accountIds = accountIds - shop,
            blocked = blocked + shop,
        )
    }

    fun accountId(shop: KnownApp, accountId: String): MarketplaceConnections {
        if (shop in blocked) return this
        // " AB " is stored as "ab"; a blank id connects without storing one.
        val normalized = accountId.trim().lowercase()
        return copy(
            connected = connected + shop,
            accountIds = if (normalized.isNotEmpty()) accountIds + (shop to normalized) else accountIds,
        )
    }

    /**
     * Replaces connected wholesale, even with blocked shops; blocked stays unchanged.
     */
    fun restrictTo(shops: LinkedHashSet<KnownApp>): MarketplaceConnections {
        return copy(
            connected = shops,
            accountIds = accountIds.filterKeys { it in shops },
        )
    }
}
