/*
 * Builds one product from the navigation arguments in SavedStateHandle and keeps the report
 * screen's state in a MutableStateFlow that the screen reads through stateFlow. refreshState
 * cancels any running load, resets the report fields in a compare-and-set loop, then launches a
 * ProductReportLoader that gets this view model. onEvent turns screen events into navigation,
 * state updates, or a chat message followed by closing the screen. The internal members give the
 * loader its account, session, report repository, product submission, summary stream and
 * analytics, mostly by casting injected holders to concrete types.
 */
package app.assistant

import app.assistant.route.ProductComparisonRoute
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import rewards.ClaimService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.net.URI
import app.navigation.NavigationController
import app.library.MultiRoleHolder
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import assistant.AssistantProduct
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.ShopInfo
import assistant2.AssistantReset
import app.repo.RepositoryHolder
import app.repo.RepositoryView
import app.agent.AgentContext
import app.lambdas.SessionStore
import app.network.ApiClient
import app.data.Repository
import app.services.ServiceCombiner
import ingest.ProductIngest
import kotlinx.coroutines.flow.Flow
import model.Account
import app.browser3.SourceInput
import assistant.AssistantPage
import kotlinx.coroutines.flow.update

/**
 * Several members cast injected objects: cardEvents.target must be a ServiceCombiner,
 * libraryHolder.obj a SessionStore, and favoritesStore.target an AgentContext. Any other type
 * throws ClassCastException when that member is used, not when the view model is built.
 */
class ProductCardViewModel(
    savedStateHandle: SavedStateHandle,
    claimService: ClaimService,
    val favoritesStore: DecorViewHelper,
    val cardEvents: ScrollerPosition,
    val libraryHolder: MultiRoleHolder,
    val assistantReset: AssistantReset,
    val viewHelper: DecorViewHelper,
    val repositoryView: RepositoryView,
    val repositoryHandler: RepositoryView,
    val repositoryHolder: RepositoryHolder,
    val navigator: NavigationController,
    val eventSink: ScrollerPosition,
) : ViewModel() {
    /**
     * A missing id or name becomes an empty string and missing reviews become 0. Every other field
     * stays null when its key is absent.
     */
    val product = AssistantProduct(
        id = savedStateHandle["id"] ?: "",
        name = savedStateHandle["name"] ?: "",
        url = savedStateHandle["url"],
        imageUrl = savedStateHandle["imageUrl"],
        shop = savedStateHandle["shop"],
        price = savedStateHandle["price"],
        oldPrice = savedStateHandle["oldPrice"],
        rating = savedStateHandle["rating"],
        reviews = savedStateHandle["reviews"] ?: 0,
        verdict = savedStateHandle["verdict"],
        score = savedStateHandle["score"],
        brand = savedStateHandle["brand"],
    )

    /**
     * refreshState compares this with "browser_page" to decide which of the two loading flags
     * starts out true.
     */
    val source: String = savedStateHandle["source"] ?: "card"

    /**
     * The reward estimate is computed once, from price and url at construction. The reset in
     * refreshState does not touch it, so retries keep the first estimate.
     */
    internal val state = MutableStateFlow(
        ProductReportUiState(
            product = product,
            estimate = claimService.calculateReward(
                product.price,
                product.url,
            ),
            loading = true,
            summaryLoading = true,
            source = source,
        ),
    )
    /**
     * The screen reads this read-only view; only code holding state can write.
     */
    internal val stateFlow = state.asStateFlow()

    /**
     * Properties and init run in textual order, so this null is assigned before init calls
     * refreshState. If it were declared after init, this initializer would overwrite the job that
     * refreshState just stored.
     */
    var loadJob: Job? = null

    init {
        refreshState()
    }

    fun refreshState() {
        // The flag is false only when no load has ever been stored, as on the first call from
        // init; later calls pass true to the loader.
        val wasWaitingForBrowser = loadJob != null
        // The old job is cancelled so it stops writing into state alongside the new loader;
        // cancellation is cooperative.
        loadJob?.cancel(null)
        // Reset the report state atomically before a new load starts.
        while (true) {
            val current = state.value
            // compareAndSet fails if another writer replaced the value after it was read, and the
            // loop then re-reads and retries. With source "browser_page" the result is loading =
            // true and summaryLoading = false; with "card" it is loading = false and
            // summaryLoading = true. product, estimate, source and copiedUrl carry over.
            if (state.compareAndSet(
                    current,
                    current.copy(
                        report = null,
                        loading = source == "browser_page",
                        error = null,
                        summary = "",
                        summaryLoading = source != "browser_page",
                        showManualPrompt = false,
                    ),
                )
            ) {
                break
            }
        }
        // The job runs in viewModelScope, so it is also cancelled when the view model is cleared.
        loadJob = viewModelScope.launch(block = ProductReportLoader(this, wasWaitingForBrowser, null))
    }

    /** The product report screen's events. */
    fun onEvent(event: ProductReportEvent) {
        when (event) {
            ProductReportEvent.Close -> navigator.close()
            // Both retries rerun the whole load, cancelling whatever is still running.
            ProductReportEvent.Retry, ProductReportEvent.RetryReviewSummary -> refreshState()
            // The screen writes copiedUrl to the clipboard; a product without a url has nothing to copy.
            ProductReportEvent.CopyLink -> {
                val url = product.url
                // When the url is null, copiedUrl becomes null and copyFailed becomes true.
                state.update { it.copy(copiedUrl = url, copyFailed = url == null) }
            }
            // The product's comparison opens on its own route (AD's SimilarClicked).
            ProductReportEvent.SimilarClicked -> navigator.router.navigateTo(
                ProductComparisonRoute(product.id, product.name, product.url, product.price, product.rating, product.reviews, product.brand),
            )
            is ProductReportEvent.OpenLink -> navigator.openUrl(event.url, SourceInput.CARD)
            is LinkClicked -> navigator.openUrl(event.url, SourceInput.CARD)
            is ProductReportEvent.OpenProductCard -> navigator.openUrl(event.url, SourceInput.CARD)
            // The product goes to the app-wide chat as the question's page, then the screen closes
            // back to the chat.
            ProductReportEvent.DiscussProduct, ProductReportEvent.AskAboutReport -> {
                // page is null for a product without a url; the message is still sent, with the
                // product name embedded in its text.
                val page = product.url?.let { AssistantPage(product.id, it, product.name) }
                assistantReset.session.sendMessage("Расскажи подробнее о товаре «${product.name}»", page)
                navigator.close()
            }
        }
    }

    // What the report loaders (refreshReport, loadProduct, ReportStateCollector) reach through
    // the view model: the signed-in account, the session recovery, the report and summary sources.
    internal fun observeAccount(): RepositoryView = repositoryView

    /**
     * The account is read through repositoryHandler, while observeAccount returns the separately
     * injected repositoryView.
     */
    internal suspend fun getAccount(): Account = repositoryHandler.repository.currentUser()

    /** Drops the user of a rejected session generation; true when it did. */
    internal suspend fun refreshSession(generation: Long?): Boolean =
        repositoryHolder.repository.expireIfCurrent(generation)

    /** Over (auth backend, API client, sessions) from the view-model factory. */
    internal val reportRepository: ProductReportRepository
        get() = (cardEvents.target as ServiceCombiner).let {
            // Every read of this getter builds a new ProductReportRepository from the combiner's
            // second and third parts, so a caller that needs one instance should keep it.
            ProductReportRepository(it.second as ApiClient, it.third as Repository)
        }

    /** Hands the product to the backend (POST /v1/products/ingest) before its report is read. */
    internal suspend fun submitProduct(product: ProductIngest) {
        (libraryHolder.obj as SessionStore).fetchProductDetails(product)
    }

    /**
     * The cast runs on every call, and each call returns the flow that AgentContext.streamSummary
     * gives for the product.
     */
    internal fun streamSummary(product: AssistantProduct): Flow<String> =
        (favoritesStore.target as AgentContext).streamSummary(product)

    /** The running load; an account change cancels it. */
    internal val summaryJob: Job? get() = loadJob

    /**
     * Forwards unchanged to the public recorder below.
     */
    internal fun trackSummary(outcome: String, startedAtNanos: Long, retryAfterFallback: Boolean) =
        recordAssistantSummaryFinished(outcome, startedAtNanos, retryAfterFallback)

    fun recordAssistantSummaryFinished(
        outcome: String,
        startedAtNanos: Long,
        retryAfterFallback: Boolean,
    ) {
        // The shop is matched first by product.shop. If that fails, it is matched by the url's
        // host: a null host becomes an empty string, and a url that URI cannot parse is caught and
        // yields null, reported as "other".
        val matchedShop = ShopInfo.findShop(product.shop)
            ?: product.url?.let { url ->
                runCatching {
                    ShopInfo.findShopByHost(URI(url).host ?: "")
                }.getOrNull()
            }
        // Elapsed nanoseconds divided by 1000000 give milliseconds, clamped to 0..Int.MAX_VALUE
        // before toInt. For example, a start at 5000000000 and a current time of 5250000000 give
        // 250. A start in the future gives 0.
        eventSink.track(
            AnalyticsEvent(
                AnalyticsEvent2.ASSISTANT_SUMMARY_FINISHED,
                mapOf(
                    AnalyticsKey.OUTCOME to outcome,
                    AnalyticsKey.MS to ((System.nanoTime() - startedAtNanos) / 1000000).coerceIn(0L, 2147483647L).toInt(),
                    AnalyticsKey.IS_RETRY to retryAfterFallback,
                    AnalyticsKey.SHOP to (matchedShop?.name ?: "other"),
                ),
            ),
        )
    }
}
