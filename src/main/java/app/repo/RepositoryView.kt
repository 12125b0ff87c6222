package app.repo

import kotlinx.coroutines.flow.StateFlow
import model.Account
import purchases.MarketplaceDomains
import app.data.Repository
import session.SessionRepository

class RepositoryView(repository: Repository, kind: Int) {
    val repository : Repository

    init {
        when (kind) {
            1 -> this.repository = repository
            2 -> this.repository = repository
            else -> this.repository = repository
        }
    }

    /**
     * Recomputed on each read; throws ClassCastException unless repository is a SessionRepository.
     */
    val handler: StateFlow<Account?>
        get() = (repository as SessionRepository).user

    /**
     * The marketplaces whose orders the background order-status check refreshes: the ones the
     * purchase tracking knows, and none while nobody is signed in (the orders are the account's).
     */
    fun trackedMarkets(): List<String> =
        if (handler.value == null) emptyList()
        else MarketplaceDomains.allowedDomains.filter(MarketplaceDomains::isKnownMarketplace)
}
