/*
 * Serves the ViewModel-scoped part of the graph on top of an AppContainer. It holds 23
 * ServiceFactory2 providers indexed 0 to 22, registers them by ViewModel class name, and hands
 * that map to Hilt through LazyClassKeyMap, with no assisted factories. The getters at the end
 * construct new helpers from the container's providers on every read.
 */
package app.sync

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.u0_2
import analytics.AnalyticsSink
import app.browser.data.Counter
import app.browser.data.LegacySearchMigrator
import app.browser.data.ShortLinkResolver
import app.browser.data.TabStore
import app.core.ScrollerPosition
import app.network.ApiClient
import state.TabsStateHolder
import app.webview.TabManager
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.internal.LazyClassKeyMap
import javax.inject.Provider

/**
 * savedState is the SavedStateHandle given with this component; container supplies every app-wide
 * dependency the getters read.
 */
class ScreenFactory(
    val container: AppContainer,
    @Suppress("UNUSED_PARAMETER")
    module: ScopeModule,
    val savedState: SavedStateHandle
) : dagger.hilt.android.components.ViewModelComponent, dagger.hilt.internal.GeneratedComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    /**
     * Index 0 is registered under StateViewModel; the index order follows the map order below, up
     * to providerY at 22 for CatalogViewModel.
     */
    private val providerC = ServiceFactory2(container, this, 0)

    private val providerD = ServiceFactory2(container, this, 1)

    private val providerE = ServiceFactory2(container, this, 2)

    private val providerF = ServiceFactory2(container, this, 3)

    private val providerG = ServiceFactory2(container, this, 4)

    private val providerH = ServiceFactory2(container, this, 5)

    private val providerI = ServiceFactory2(container, this, 6)

    private val providerJ = ServiceFactory2(container, this, 7)

    private val providerK = ServiceFactory2(container, this, 8)

    private val providerL = ServiceFactory2(container, this, 9)

    private val providerM = ServiceFactory2(container, this, 10)

    private val providerN = ServiceFactory2(container, this, 11)

    private val providerO = ServiceFactory2(container, this, 12)

    private val providerP = ServiceFactory2(container, this, 13)

    private val providerQ = ServiceFactory2(container, this, 14)

    private val providerR = ServiceFactory2(container, this, 15)

    private val providerS = ServiceFactory2(container, this, 16)

    private val providerT = ServiceFactory2(container, this, 17)

    private val providerU = ServiceFactory2(container, this, 18)

    private val providerV = ServiceFactory2(container, this, 19)

    private val providerW = ServiceFactory2(container, this, 20)

    private val providerX = ServiceFactory2(container, this, 21)

    private val providerY = ServiceFactory2(container, this, 22)

    /** The ViewModel providers by class name, the keys FeatureFlagsRegistry lists (Hilt's ViewModel map). */
    val viewModels: Map<String, ServiceFactory2> = mapOf(
        "app.state.StateViewModel" to providerC,
        "app.assistant3.AssistantChatViewModel" to providerD,
        "app.bookmarks.BookmarksViewModel" to providerE,
        "app.browser2.CashbackViewModel" to providerF,
        "app.cards.state.CardsViewModel" to providerG,
        "app.cashback2.CashbackViewModel" to providerH,
        "app.assistant.ui.AssistantScreenViewModel" to providerI,
        "app.data.query.CodeViewModel" to providerJ,
        "app.session.SessionViewModel" to providerK,
        "app.auth.email.EmailViewModel" to providerL,
        "app.cashback.history.HistoryViewModel" to providerM,
        "app.home.MainViewModel" to providerN,
        "app.sync.ScopedViewModel" to providerO,
        "notifications.PermissionPromptViewModel" to providerP,
        "app.onboarding2.OnboardingViewModel" to providerQ,
        "app.sync3.ProductComparisonViewModel" to providerR,
        "app.assistant.ProductCardViewModel" to providerS,
        "profile.ProfileViewModel" to providerT,
        "app.welcome.WelcomeViewModel" to providerU,
        "app.tabs.TabsViewModel" to providerV,
        "cashback.tasks.ui.TasksViewModel" to providerW,
        "app.webcheck.WebViewCheckViewModel" to providerX,
        "cashback.withdraw.CatalogViewModel" to providerY,
    )

    /** [viewModels] keyed by class, as hiltViewModel() looks them up. */
    @Suppress("UNCHECKED_CAST")
    override fun getHiltViewModelMap(): Map<Class<*>, Provider<androidx.lifecycle.ViewModel>> =
        LazyClassKeyMap.of(viewModels) as Map<Class<*>, Provider<androidx.lifecycle.ViewModel>>

    /**
     * No ViewModel here uses assisted injection, so the assisted map is empty.
     */
    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()

    /**
     * A new TabsStateHolder over the TabStore of id 35 on each read.
     */
    val tabsController: TabsStateHolder
        get() = TabsStateHolder(
            container.tabs.get() as TabStore,
        )

    /**
     * Each read builds a new u0_2 and a new ShortLinkResolver on the ApiClient and analytics sink,
     * and pulls in the TabManager of id 34.
     */
    val browserViewModel: u0_2
        get() = u0_2(
            tabs = container.tabs.get() as TabStore,
            searches = container.searches.get() as LegacySearchMigrator,
            shortLinkResolver = ShortLinkResolver(
                api = container.config.get() as ApiClient,
                analytics = container.analyticsSink.get() as AnalyticsSink,
            ),
            requests = container.requests.get() as Counter,
            pages = container.pages.get() as TabManager,
        )

    /**
     * A new ScrollerPosition over the analytics sink on each read.
     */
    val analyticsTracker: ScrollerPosition
        get()= ScrollerPosition(container.analyticsSink.get() as AnalyticsSink)

}
