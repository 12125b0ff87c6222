package app.repo

import kotlinx.coroutines.flow.StateFlow
import model.Account
import app.data.Repository
import session.SessionRepository
import purchases.MarketplaceDomains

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
     * The markets whose order pages the background order check visits: the known marketplaces
     * while a signed-in (not guest) user is present, none otherwise.
     */
    fun trackedMarkets(): List<String> {
        val account = handler.value
        if (account == null || account.isAnonymous) return emptyList()
        return MarketplaceDomains.allowedDomains.filter { MarketplaceDomains.isKnownMarketplace(it) }
    }
}
