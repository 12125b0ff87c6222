/*
 * Immutable snapshot of the cashback screen's data, loading and error state, and feature flags.
 * visibleOperations combines the real cards with cached applications the ledger picks as retryable
 * into one ordered list. allSitesSatisfy checks a purchase task against the authorized sites.
 */
package app.cashback.model

import model.Account

/**
 * cardApplicationsNow defaults to the time the state is built, and copy() keeps that time unless
 * it is passed again; visibleOperations hands it to selectRetryable.
 */
data class CashbackState(
    val account: Account? = null,
    val wallet: Wallet? = null,
    val cards: CardCollection = CardCollection(emptyList()),
    val cardApplications: CardApplicationLedger = CardApplicationLedger(),
    val cardApplicationsNow: Long = System.currentTimeMillis(),
    val offers: List<CashbackCard> = emptyList(),
    val tasks: List<PurchaseSetting> = emptyList(),
    val sites: List<TaskSite> = emptyList(),
    val bonus: BonusBoard? = null,
    val operations: List<CashbackOperation> = emptyList(),
    val historyPage: Int = 0,
    val historyHasMore: Boolean = false,
    val loads: Map<CashbackSection, SectionLoad> = emptyMap(),
    val loading: Boolean = false,
    val error: String? = null,
    val cardIssueEnabled: Boolean = false,
    val guestPurchaseReportingEnabled: Boolean = false,
    val firstPurchaseDetected: Boolean = false,
    val finalCheckEnabled: Boolean = false,
    val hiddenDeclinedCards: Set<String> = emptySet(),
    val shopRates: ShopRates = ShopRates(),
    val marketplaceConnections: MarketplaceConnections = MarketplaceConnections(),
    val pendingRewardDelivery: PendingRewardDelivery? = null,
    /** The user has finished onboarding (read by the bonus prompts). */
    val isOnboarded: Boolean = false,
) {
    // Активные карты, затем заявки, ожидающие банк, затем отклонённые и не скрытые карты.
    val visibleOperations: List<CashbackCard>
        get() {
            // Cards that cardStatus() maps to PENDING, HOLD or ACTIVE, for example status
            // "ordered" with conversion "Hold", or "issued".
            val active = cards.cards.filter { it.cardStatus() in listOf(CardStatus.PENDING, CardStatus.HOLD, CardStatus.ACTIVE) }
            // Entries the ledger selects for these cards at cardApplicationsNow become synthetic
            // cards with status "AwaitingBank", which cardStatus() maps to AWAITING_BANK.
            val retryable = cardApplications.selectRetryable(cards.cards, cardApplicationsNow).map { cached ->
                CashbackCard(
                    offerId = cached.offerId,
                    status = "AwaitingBank",
                    title = cached.title,
                    conversionStatus = null, activationTerms = cached.activationTerms,
                    declinedAt = null,
                    subtitle = cached.subtitle,
                    imageUrl = cached.imageUrl,
                    buttonTitle = null,
                    buttonUrl = null
                )
            }
            // A declined card is dropped only when its key, offerId plus declinedAt, is in
            // hiddenDeclinedCards, so a later decline of the same offer shows again.
            val declined = cards.cards.filter { it.cardStatus() == CardStatus.DECLINED && it.key() !in hiddenDeclinedCards }
            // The concatenation order fixes the display order. Real cards with AWAITING_BANK or
            // UNKNOWN status fall into none of the three groups.
            return active + retryable + declined
        }

    // Задание с сайтом в статусе PENDING, и все сайты (хотя бы один) авторизованы.
    fun allSitesSatisfy(task: PurchaseSetting): Boolean {
        // False for an empty sites list, because all() alone would return true there; the status
        // comparison ignores case.
        return task.requiredSite() != null && task.status.equals("PENDING", ignoreCase = true) && sites.isNotEmpty() && sites.all { it.isAuthorized }
    }
}
