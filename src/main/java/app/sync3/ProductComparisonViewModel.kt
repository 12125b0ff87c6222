// Draft: replaces the start skeleton of app/sync3/ProductComparisonViewModel.kt once app.products.ProductStore builds (ProductSearchJob needs it).
package app.sync3

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.assistant.Matches
import app.assistant2.ProductSearchJob
import app.browser3.SourceInput
import app.comparison.CloseClicked
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import app.lambdas.SessionStore
import app.navigation.NavigationController
import app.repo.RepositoryView
import assistant.AssistantProduct
import assistant.MarketResult
import assistant.SummaryToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Product comparison (the assistant's "find it cheaper" screen): searches the product of the route
 * on the other marketplaces through the client tool, then streams the server's comparison of the
 * found products (summary text and matches) into [uiState].
 */
class ProductComparisonViewModel(
    val savedStateHandle: SavedStateHandle,
    /** The comparison request's environment: the client-tool runner, the API client and the sessions. */
    val comparison: DecorViewHelper,
    val sessions: RepositoryView,
    val sessionStatus: RepositoryView,
    val navigator: NavigationController,
    val analytics: ScrollerPosition,
) : ViewModel() {
    /** The route's product; missing keys give an empty id and name and no other details. */
    val product = AssistantProduct(
        id = savedStateHandle["id"] ?: "",
        name = savedStateHandle["name"] ?: "",
        url = savedStateHandle["url"],
        price = savedStateHandle["price"],
        rating = savedStateHandle["rating"],
        reviews = savedStateHandle["reviews"] ?: 0,
        brand = savedStateHandle["brand"],
    )

    private val state = MutableStateFlow(
        ProductComparisonUiState(
            product = product,
            inputText = listOfNotNull(product.brand, product.name).filter { it.isNotBlank() }.joinToString(" "),
        ),
    )
    val uiState: StateFlow<ProductComparisonUiState> = state.asStateFlow()

    var searchJob: Job? = null

    init {
        load()
    }

    /** Starts the search over, dropping what an earlier one found. */
    fun load() {
        searchJob?.cancel()
        state.update { it.copy(markets = emptyList(), summary = "", matches = emptyList(), loading = true, error = null) }
        searchJob = viewModelScope.launch {
            try {
                channelFlow<Any> { ProductSearchJob(product, comparison.target as SessionStore).invoke(this) }
                    .collect { update -> apply(update) }
                state.update { it.copy(loading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update { it.copy(loading = false, error = e.message ?: "Не удалось сравнить товары") }
            }
        }
    }

    private fun apply(update: Any) {
        when (update) {
            is MarketResult -> state.update { it.copy(markets = it.markets + update) }
            is SummaryToken -> state.update { it.copy(summary = it.summary + update.text) }
            is Matches -> state.update { it.copy(matches = update.items) }
        }
    }

    fun onEvent(event: ProductComparisonEvent) {
        when (event) {
            CloseClicked -> navigator.close()
            // The link opens in the browser tab, so the assistant screens are left first.
            is OpenUrl -> navigator.openUrl(event.url, SourceInput.CARD)
        }
    }
}
