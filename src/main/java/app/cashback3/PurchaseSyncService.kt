package app.cashback3

import androidx.datastore.preferences.core.edit
import app.cashback.dto.CardOfferDto
import app.cashback.dto.ClaimDto
import app.cashback.model.AuthState
import app.cashback.model.BonusBoard
import app.cashback.model.CardCollection
import app.cashback.model.CashbackCard
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import app.cashback.model.Failed
import app.cashback.model.Found
import app.cashback.model.KnownApp
import app.cashback.model.LoadStatus
import app.cashback.model.MarketplaceConnectionConfirmation
import app.cashback.model.OperationPage
import app.cashback.model.Outcome
import app.cashback.model.PurchaseSetting
import app.cashback.model.Refreshed
import app.cashback.model.SectionLoad
import app.cashback.model.ShopRates
import app.cashback.model.TaskSite
import app.cashback.model.Wallet
import app.network.ApiClient
import app.network.EmptyBodyException
import errors.toAuthState
import java.math.BigDecimal
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import model.Account

/**
 * The cashback repository: loads the wallet, cards, card offers, tasks, sites, daily bonus, history and shop
 * rates of the signed-in account into [state], section by section through [cache] (a section that
 * fails falls back to its cached copy), and runs the cashback actions (task reward, withdrawal,
 * daily bonus). The screens, the rewards classes and the purchase pipeline read and drive it.
 */
class PurchaseSyncService(
    val api: CashbackApi,
    private val client: ApiClient,
    private val cache: CashbackAccountCache,
    private val preferences: CashbackPreferences,
    private val currentAccount: suspend () -> Account,
    val dispatchers: CashbackDispatchers = CashbackDispatchers(),
) {
    /** Dispatchers the cashback work runs on. */
    class CashbackDispatchers(val io: CoroutineDispatcher = Dispatchers.IO)

    private val _state = MutableStateFlow(CashbackState())
    val state: MutableStateFlow<CashbackState> get() = _state

    /** The first-purchase congratulation markers, per account. */
    val firstPurchaseMarkers = FirstPurchaseMarkers(preferences)

    /** The state as the settings consumers read it (flags, wallet, cards, rates). */
    val settings: StateFlow<CashbackState> get() = state

    private val mutex = Mutex()

    /** The section cache the cards and offers loads (CardsOffersContinuation) refresh through. */
    fun sectionLoader(): CashbackAccountCache = cache

    /** Loads the account and every section; [log] is kept for the callers that only refresh quietly. */
    suspend fun syncSettings(log: Boolean = true) = refresh(force = log)

    /**
     * Reloads everything. The flags come from /v1/config (stored for the next start; the stored
     * ones are used when the server fails), then each section on its own.
     */
    suspend fun refresh(force: Boolean) = mutex.withLock {
        _state.update { it.copy(loading = true, error = null) }
        try {
            val account = withContext(dispatchers.io) { currentAccount() }
            if (cache.setAccount(account)) {
                // Another account: nothing of the previous one may stay on screen.
                _state.value = CashbackState(loading = true)
            }
            val config = runCatching { CashbackMapper.parseSettings(get("/v1/config")!!) }
                .getOrElse { preferences.loadSettings() }
            val connections = preferences.loadShopRates(account.id)
            _state.update {
                it.copy(
                    account = account,
                    cardIssueEnabled = config.cardIssueEnabled,
                    guestPurchaseReportingEnabled = config.guestPurchaseReportingEnabled,
                    finalCheckEnabled = config.finalCheckEnabled,
                    firstPurchaseDetected = preferences.loadCardFlag(account.id),
                    hiddenDeclinedCards = preferences.loadHiddenDeclinedCards(),
                    marketplaceConnections = connections,
                )
            }
            loadSection(CashbackSection.WALLET, CashbackMapper::profile, "/v1/transactions/balance") { s, v -> s.copy(wallet = v as Wallet) }
            loadSection(CashbackSection.CARDS, { loadCards(this) }) { s, v -> s.copy(cards = v as CardCollection) }
            loadSection(CashbackSection.OFFERS, CashbackMapper::cardOffers, "/v1/cards/offers") { s, v ->
                @Suppress("UNCHECKED_CAST")
                s.copy(offers = v as List<CashbackCard>)
            }
            loadSection(CashbackSection.TASKS, { loadOffers(this) }) { s, v ->
                @Suppress("UNCHECKED_CAST")
                s.copy(tasks = v as List<PurchaseSetting>)
            }
            loadSites()
            loadSection(CashbackSection.BONUS, CashbackMapper::bonusBoard, "/v1/daily-bonus/days?size=7") { s, v -> s.copy(bonus = v as BonusBoard) }
            loadSection(CashbackSection.HISTORY, CashbackMapper::history, "/v1/transactions?page=0") { s, v ->
                val page = v as OperationPage
                @Suppress("UNCHECKED_CAST")
                s.copy(operations = page.operations.toList() as List<app.cashback.model.CashbackOperation>, historyPage = page.page, historyHasMore = page.hasMore)
            }
            loadRates()
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            _state.update { it.copy(error = e.message ?: e.toString()) }
        } finally {
            _state.update { it.copy(loading = false) }
        }
    }

    private suspend fun get(path: String): JsonElement? = withContext(dispatchers.io) { client.sendRequest(path) }

    private suspend fun loadSection(
        key: CashbackSection,
        parse: (JsonElement) -> Any,
        path: String,
        apply: (CashbackState, Any?) -> CashbackState,
    ) = loadSection(key, { cache.refreshSection(key, parse) { get(path) ?: throw EmptyBodyException() } }, apply)

    /** Stores section [key] as [load] (a section refresh through [cache]) brings it: fresh, cached or failed. */
    private suspend fun loadSection(
        key: CashbackSection,
        load: suspend () -> Any,
        apply: (CashbackState, Any?) -> CashbackState,
    ) {
        val outcome: Outcome = try {
            load() as Outcome
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            // Errors that need a sign-in are not hidden behind cached data.
            Failed(e.toAuthState())
        }
        _state.update { current ->
            val loads = current.loads.toMutableMap()
            when (outcome) {
                is Refreshed -> { loads[key] = SectionLoad(LoadStatus.FRESH); apply(current, outcome.value).copy(loads = loads) }
                is Found -> { loads[key] = SectionLoad(LoadStatus.CACHED); apply(current, outcome.value).copy(loads = loads) }
                is Failed -> { loads[key] = SectionLoad(LoadStatus.ERROR, outcome.reason); current.copy(loads = loads) }
                else -> current
            }
        }
    }

    /** The sites of the auth-bonus task (the marketplaces to sign in to). */
    private suspend fun loadSites() {
        val task = _state.value.tasks.firstOrNull { it.requiredSite() != null && it.id != null } ?: return
        val id = task.id ?: return
        loadSection(CashbackSection.SITES, { cache.refreshSection(CashbackSection.SITES, CashbackMapper::stores) { api.fetchSites(id) ?: throw EmptyBodyException() } }) { s, v ->
            @Suppress("UNCHECKED_CAST")
            s.copy(sites = v as List<TaskSite>)
        }
    }

    private suspend fun loadRates() {
        val rates = runCatching { CashbackMapper.cashbackRates(get("/v1/shops/rates")!!) }.getOrNull()
        val shopRates = if (rates != null) ShopRates(rates, System.currentTimeMillis(), "server") else preferences.loadRatesCache()
        _state.update { it.copy(shopRates = shopRates) }
    }

    /** Loads history page [page] and appends it (page 0 replaces the list). */
    suspend fun loadHistory(page: Int) {
        val result = CashbackMapper.history(get("/v1/transactions?page=$page") ?: throw EmptyBodyException())
        _state.update {
            @Suppress("UNCHECKED_CAST")
            val items = result.operations.toList() as List<app.cashback.model.CashbackOperation>
            it.copy(operations = if (page == 0) items else it.operations + items, historyPage = result.page, historyHasMore = result.hasMore)
        }
    }

    /** Claims the reward of task [taskId]; returns the credited rouble amount, null when the server names none. */
    /** A page of orders awaiting delivery, for the purchase restore (u0_2.runOnce). */
    suspend fun fetchPage(page: Int, size: Int): Any = api.awaitingDelivery(page, size)

    suspend fun claimTask(taskId: Int): BigDecimal? {
        val response = withContext(dispatchers.io) { client.sendRequest("/v1/tasks/$taskId/claim", "POST", null, 200) }
        val reward = CashbackMapper.decode(ClaimDto.serializer(), response).reward?.let { CashbackMapper.rubAmount(it) }
        refresh(force = false)
        return reward
    }

    /** Withdraws [reward] roubles to the card holder [mfo] (full name) with phone [number]. */
    suspend fun registerCard(reward: BigDecimal, mfo: String, number: String) {
        withContext(dispatchers.io) { api.withdraw(reward, mfo, number) }
        refresh(force = false)
    }

    /** Claims today's daily bonus, then reloads the bonus and the wallet. */
    suspend fun claimDailyBonus() {
        withContext(dispatchers.io) { api.claimDailyBonus() }
        refresh(force = false)
    }

    /** The application link of card offer [offerId] (its button URL). */
    suspend fun fetchEligibilityToken(offerId: Int): String {
        val offers = CashbackMapper.decode(ListSerializer(CardOfferDto.serializer()), get("/v1/cards/offers"))
        val offer = offers.firstOrNull { it.offerId == offerId } ?: throw EmptyBodyException()
        return offer.actionButton?.url ?: offer.promotionUrl ?: throw EmptyBodyException()
    }

    /** Hides a declined card (by its key) from the cards list. */
    /**
     * Shows what was kept from the last load when nothing is loaded yet (a start in the
     * background, e.g. the reminder worker): the account, the stored flags, and the cached wallet
     * and daily-bonus sections of that account.
     */
    suspend fun restore() = mutex.withLock {
        if (_state.value.account != null) return@withLock
        val account = withContext(dispatchers.io) { currentAccount() }
        // Another account's cache is dropped rather than shown.
        cache.setAccount(account)
        val config = preferences.loadSettings()
        val wallet = cache.readSection(CashbackSection.WALLET, CashbackMapper::profile) as Wallet?
        val bonus = cache.readSection(CashbackSection.BONUS, CashbackMapper::bonusBoard) as BonusBoard?
        _state.update {
            it.copy(
                account = account,
                cardIssueEnabled = config.cardIssueEnabled,
                guestPurchaseReportingEnabled = config.guestPurchaseReportingEnabled,
                finalCheckEnabled = config.finalCheckEnabled,
                wallet = wallet ?: it.wallet,
                bonus = bonus ?: it.bonus,
            )
        }
    }

    suspend fun hideDeclinedCard(key: String) {
        val hidden = _state.value.hiddenDeclinedCards + key
        preferences.preferences.edit { it[CashbackPreferences.hiddenDeclinedCards] = hidden }
        _state.update { it.copy(hiddenDeclinedCards = hidden) }
    }

    /** A purchase was detected for [accountId]: the first-purchase task shows it until the server confirms. */
    suspend fun syncFirstPurchase(accountId: Int) {
        preferences.preferences.edit { it[prefkeys.CardPreferenceKeys.cardFlagKey(accountId)] = true }
        if (_state.value.account?.id == accountId) _state.update { it.copy(firstPurchaseDetected = true) }
    }

    /** The guest [guestAccountId] signed in as [accountId]: its marketplace connections and markers move over. */
    suspend fun migrateAccount(guestAccountId: Int, accountId: Int) {
        if (guestAccountId == accountId) return
        val connections = preferences.loadShopRates(guestAccountId)
        val markers = preferences.loadCardSet(guestAccountId)
        val firstPurchase = preferences.loadCardFlag(guestAccountId)
        if (connections.connected.isNotEmpty() || connections.blocked.isNotEmpty()) preferences.saveShopRates(accountId, connections)
        if (markers.isNotEmpty()) preferences.saveCardSet(accountId, preferences.loadCardSet(accountId) + markers)
        if (firstPurchase) syncFirstPurchase(accountId)
    }

    /**
     * The page check saw [shop] signed in (on [urlPath]): the shop counts as connected for the
     * current account. Null when there is no account, or the shop was already connected or is
     * blocked. The target is reached once every shop the auth-bonus task needs is connected.
     */
    suspend fun confirm(shop: KnownApp, urlPath: String): MarketplaceConnectionConfirmation? = mutex.withLock {
        val account = _state.value.account ?: return null
        val current = _state.value.marketplaceConnections
        if (shop in current.connected || shop in current.blocked) return null
        val updated = current.copy(connected = current.connected + shop)
        preferences.saveShopRates(account.id, updated)
        _state.update { it.copy(marketplaceConnections = updated) }
        MarketplaceConnectionConfirmation(shop, updated.connected.size, updated.connected.containsAll(TASK_SHOPS))
    }

    /** Forgets the account's cached data (sign-out, account deletion). */
    fun clear() {
        cache.clear()
        _state.value = CashbackState()
    }

    /** Whether [section] failed for want of a sign-in. */
    fun needsAuth(section: CashbackSection): Boolean =
        _state.value.loads[section]?.failure == AuthState.NEEDS_AUTH

    /** The cashback rate text of [host] ("5,5%"), empty when unknown. */
    fun rateFor(host: String): String = _state.value.shopRates.rateFor(host.lowercase(Locale.ROOT).removePrefix("www."))

    companion object {
        /** The shops the auth-bonus task needs signed in (its sites). */
        val TASK_SHOPS = setOf(KnownApp.OZON, KnownApp.WB)
    }
}
