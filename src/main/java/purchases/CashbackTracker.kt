package purchases

import java.math.BigDecimal
import java.util.UUID

/**
 * Keeps recent checkout amounts per store and tab, and estimates a bonus
 * amount for a tab from them.
 */
class CashbackTracker(
    saved: Set<SavedCheckoutAmount>,
    now: Long,
    /** Id of the current launch; entries carry it to tell launches apart. */
    private val launch: String,
) {
    /**
     * Replaced wholesale on every change, never mutated in place.
     */
    private var entries: Set<SavedCheckoutAmount>
    /**
     * Dismissal lasts only for this tracker's lifetime; it is not part of the saved entries.
     */
    private val dismissedTabs = LinkedHashSet<String>()

    init {
        // Saved entries that are stale, dated in the future, or unparseable are dropped on load.
        entries = saved.filter { isRecent(it, now) && parseAmount(it) != null }.toSet()
    }

    /** Marks the tab as dismissed and drops its entries from this launch. */
    fun dismissTab(tab: String) {
        dismissedTabs += tab
        // Entries of the same tab saved by other launches are kept.
        entries = entries.filterNot { it.tab == tab && it.launch == launch }.toSet()
    }

    /** Forget a store's checkout history. */
    fun removeStore(store: String) {
        entries = entries.filter { it.store != store }.toSet()
    }

    /**
     * Feed one scan. Entries that are no longer recent are dropped. A scan
     * without a domain or tab, or from a dismissed tab, changes nothing else.
     * Only a scanned amount above zero and up to [MAX_AMOUNT] updates this
     * tab's entry.
     */
    fun recordScan(scan: ScanResult, now: Long) {
        val checkout = scan.checkoutPage
        // Pruning runs before the early returns, so every scan expires old entries.
        entries = entries.filter { isRecent(it, now) }.toSet()
        val store = scan.domain ?: return
        val tab = scan.tabId ?: return
        if (tab in dismissedTabs) return

        // A checkout page drops this store's entries from other launches;
        // entries of this launch stay.
        if (checkout) {
            // Entries of this store from other launches are dropped.
            entries = entries
                .filter { it.store != store || it.launch == launch }
                .toSet()
        }
        // A zero, negative, missing or over-limit amount returns here, so the tab's existing entry
        // stays.
        val orderAmount = scan.scannedAmount
            ?.takeIf { it > BigDecimal.ZERO && it <= MAX_AMOUNT }
            ?: return

        // Replace this tab's entry for the current launch; only a checkout
        // page records a new one.
        entries = entries.filterNot { it.tab == tab && it.launch == launch }.toSet()
        // A non-checkout page with a valid amount clears this tab's entry without adding one.
        if (checkout) {
            entries = entries + SavedCheckoutAmount(
                store = store,
                tab = tab,
                amount = orderAmount.toPlainString(),
                launch = launch,
                at = now,
            )
        }
    }

    /**
     * Bonus estimate for a payment tab, taken from recent entries of this
     * store saved by other launches. The latest entry of the same tab wins;
     * without one, an amount is returned only when all of the store's
     * amounts agree.
     */
    fun estimateBonus(
        store: String,
        tab: String,
        now: Long,
    ): BigDecimal? {
        if (tab in dismissedTabs) return null
        // Only other launches count, so an amount seen in this launch never estimates itself.
        val otherLaunches = entries.filter { it.store == store && it.launch != launch && isRecent(it, now) }
        val sameTab = otherLaunches.filter { it.tab == tab }
        val own = sameTab.maxByOrNull { it.at }
        if (own != null) return parseAmount(own)
        // Stripping zeros makes 100 and 100.00 equal; two different amounts give null.
        return otherLaunches
            .mapNotNull { parseAmount(it) }
            .map { it.stripTrailingZeros() }
            .distinct()
            .singleOrNull()
    }

    companion object {
        /**
         * 30 minutes, i.e. 1,800,000 ms.
         */
        private const val LOCAL_TTL_MS = 30L * 60L * 1000L
        private val MAX_AMOUNT = BigDecimal(5_000_000)

        /** Random id generated once per process. */
        val sessionId: String = UUID.randomUUID().toString()

        /**
         * An entry dated after now is never recent, so clock skew discards it.
         */
        private fun isRecent(
            e: SavedCheckoutAmount,
            now: Long,
        ) = now >= e.at && now - e.at < LOCAL_TTL_MS

        private fun parseAmount(e: SavedCheckoutAmount): BigDecimal? =
            e.amount.toBigDecimalOrNull()?.takeIf {
                // Same bounds as recordScan, so loaded text cannot yield amounts it would reject.
                it > BigDecimal.ZERO && it <= MAX_AMOUNT
            }
    }
}
