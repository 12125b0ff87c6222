package purchases

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

/**
 * The whole purchase-flow ledger in one serializable value. Also owns the
 * mutations over it (record/prune/revert/merge).
 */
@Serializable(with = PurchaseFlowStateSerializer::class)
data class PurchaseFlowState(
    /** Checkouts awaiting confirmation, keyed by tab|store. */
    var awaiting: Map<String, List<PendingCheckout>> = emptyMap(),

    /** Order numbers already seen. */
    var wbSeen: Set<String> = emptySet(),
    var wbSeeded: Boolean = false,

    /** Pay-button tap amounts. */
    var checkoutAmounts: Set<String> = emptySet(),

    /** Revision counter for [checkoutAmounts]. */
    val amountRevision: Long = 0,

    /** Order keys of purchases already reported. */
    var reportedOrderKeys: Map<String, Set<String>> = emptyMap(),
) {
    // --- mutations --------------------------------------------------------

    /** Prunes the ledger, then stamps a checkout for [tab]|[store] at
     *  [nowMillis]. Returns the prune carry (see [prune]). */
    fun recordPurchase(
        tab: String,
        store: String,
        amount: String?,
        paymentMethod: String?,
        nowMillis: Long,
    ): List<String> {
        // Pruning runs before the stamp, so announced entries that aged out are reported once
        // through the returned carry and never linger in the map.
        val closedOut = prune(nowMillis)
        val key = "$tab|$store"
        // Keep only entries still inside the 24h window. The fresh stamp
        // appends after the kept ones (so .last() is never an older entry);
        // the list is trimmed to the 3 newest below.
        val existing = awaiting[key].orEmpty().filter { nowMillis >= it.timestamp && nowMillis - it.timestamp < 24 * 60 * 60 * 1000L }.toMutableList()

        // An entry for this tab|store less than 2 minutes old is updated in
        // place instead of appending a new one.
        val recent = existing.lastOrNull()
        // Only the last entry is checked; a tap within 2 minutes replaces its amount outright
        // (even with null), while a null payment keeps the earlier one.
        if (recent != null && nowMillis - recent.timestamp < 2 * 60_000L) {
            existing[existing.lastIndex] = recent.copy(
                amount = amount.orEmpty(),
                payment = paymentMethod ?: recent.payment,
            )
        } else {
            existing.add(
                PendingCheckout(
                    at = nowMillis,
                    amount = amount.orEmpty(),
                    payment = paymentMethod,
                    announced = false,
                ),
            )
        }
        // Caps each key at 3 entries; with 3 kept and a fresh append, the oldest of the four is
        // dropped.
        awaiting = awaiting + (key to existing.takeLast(3))
        return closedOut
    }

    /**
     * Removes the newest entry of tab|store and deletes the key once the list empties, so no key
     * ever maps to an empty list.
     */
    fun dropLastEntry(
        tab: String,
        store: String,
    ) {
        val key = "$tab|$store"
        val remaining = awaiting[key]?.dropLast(1).orEmpty()
        awaiting = if (remaining.isEmpty()) awaiting - key else awaiting + (key to remaining)
    }

    /** Drops every awaiting entry of [tab]. */
    fun removeTab(tab: String) {
        // The trailing '|' keeps tab "a" from also removing keys of tab "ab".
        awaiting = awaiting.filterKeys { !it.startsWith("$tab|") }
    }

    /** Record that tab|store's latest awaiting entry was uploaded. Returns
     *  whether it changed. */
    fun markReported(
        tab: String,
        store: String,
    ): Boolean {
        val key = "$tab|$store"
        val cur = awaiting[key]?.toMutableList() ?: return false
        // Returns false when the latest entry is already announced, so a repeated report does not
        // rewrite the map.
        if (cur.isEmpty() || cur.last().announced) return false
        cur[cur.lastIndex] = cur.last().copy(announced = true)
        awaiting = awaiting + (key to cur)
        return true
    }

    /** Merges [guest]'s ledger into this one; each merged list keeps the 3
     *  newest distinct entries. The seen-set is reset. */
    fun merge(guest: PurchaseFlowState): PurchaseFlowState {
        val merged = awaiting.toMutableMap()
        guest.awaiting.forEach { (k, v) ->
            merged[k] = (merged[k].orEmpty() + v).distinct().sortedBy { it.timestamp }.takeLast(3)
        }
        // Fields not passed (seen-set, seeded flag) fall back to their defaults, so the next
        // filterUnseen call seeds again and returns nothing.
        return PurchaseFlowState(
            awaiting = merged,
            checkoutAmounts = checkoutAmounts,
            amountRevision = amountRevision,
            reportedOrderKeys = (guest.reportedOrderKeys.keys + reportedOrderKeys.keys).associateWith { guest.reportedOrderKeys[it].orEmpty() + reportedOrderKeys[it].orEmpty() },
        )
    }

    /**
     * Returns the previously unseen order numbers of [all]; the very first
     * read only seeds the seen-set and returns nothing.
     *
     * The seen-set grows by every read, not only the first.
     */
    fun filterUnseen(all: List<String>): List<String> {
        // Duplicates in the input are collapsed so each new order number is returned at most once
        // per call.
        val unseen = all.distinct().filterNot { it in wbSeen }
        wbSeen = wbSeen + all
        return if (wbSeeded) unseen else emptyList<String>().also { wbSeeded = true }
    }

    /**
     * The newest checkout for [tab]|[merchant] within the window before
     * [nowMillis] (24h when [timeSpecificMethod], else 10 minutes). Entries
     * are kept oldest-first, so the last eligible one is the newest. With
     * [timeSpecificMethod], several eligible checkouts carrying different
     * payments yield the newest one without a payment.
     */
    fun findRecent(
        nowMillis: Long,
        tab: String,
        merchant: String,
        timeSpecificMethod: Boolean,
    ): PendingCheckout? {
        val window = if (timeSpecificMethod) 24 * 60 * 60 * 1000L else 10 * 60_000L
        val recent =
            awaiting["$tab|$merchant"]
                .orEmpty()
                .filter { nowMillis >= it.timestamp && nowMillis - it.timestamp < window }
        val latest = recent.lastOrNull() ?: return null
        // Differing payments among eligible entries make the method ambiguous, so the payment is
        // cleared rather than guessed.
        if (timeSpecificMethod && recent.size > 1 && recent.map { it.payment }.distinct().size > 1) {
            return latest.copy(payment = null)
        }
        return latest
    }

    /**
     * Age out the ledger: entries outside the 24h window are dropped. Returns,
     * for every announced entry outside the window, the part of its key
     * before '|'.
     */
    fun prune(nowMillis: Long): List<String> {
        val stale = mutableListOf<String>()
        awaiting.forEach { (k, list) ->
            val old = list.filter { it.announced && !(nowMillis >= it.timestamp && nowMillis - it.timestamp < 24 * 60 * 60 * 1000L) }
            // One element per stale entry, so a tab can appear several times in the result.
            stale.addAll(old.map { k.substringBefore('|') })
        }
        awaiting =
            awaiting
                .mapValues { (_, list) ->
                    list.filter { nowMillis >= it.timestamp && nowMillis - it.timestamp < 24 * 60 * 60 * 1000L }
                }.filterValues { it.isNotEmpty() }
        return stale
    }

    companion object {
        /** Element serializers of [PurchaseFlowStateSerializer], by element index (2 and 4 are primitives). */
        val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), ListSerializer(PendingCheckoutSerializer)) },
            lazy(LazyThreadSafetyMode.PUBLICATION) { SetSerializer(String.serializer()) },
            lazy { Boolean.serializer() },
            lazy(LazyThreadSafetyMode.PUBLICATION) { SetSerializer(String.serializer()) },
            lazy { Long.serializer() },
            lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), SetSerializer(String.serializer())) },
        )
    }
}
