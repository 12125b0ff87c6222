/*
 * Builds, on each call to get(), a new view model chosen by an integer index fixed at
 * construction, and wires its constructor from two sources: the singleton component and the
 * per-screen module together with the module's container of providers. Dependencies are read
 * either as plain properties or from javax.inject.Provider instances whose untyped get() result is
 * cast to the needed type, so a provider that returns another type fails at runtime with
 * ClassCastException, not at compile time. Some helpers are created empty and have their
 * properties assigned inside run blocks before they are passed on. This class caches nothing, so
 * every get() call rebuilds the whole object graph for its branch.
 */
package app.sync

import analytics.AnalyticsSink
import analytics.EventController
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.u0_2
import app.agent.AgentContext
import app.api.ApiFactory
import app.api.UserApi
import app.assistant.ui.AssistantScreenViewModel
import app.assistant.ProductCardViewModel
import app.assistant2.ChatViewModel
import app.assistant3.AssistantChatViewModel
import app.auth.email.EmailViewModel
import app.bookmarks.BookmarksViewModel
import app.browser.data.ChannelHolder
import app.browser.data.Counter
import app.browser.data.BrowserRepository
import app.browser.data.ShortLinkResolver
import app.browser.data.TabStore
import app.browser.data.TabSyncer
import app.browser2.CashbackViewModel
import app.cards.state.CardsViewModel
import app.cashback.history.HistoryViewModel
import app.cashback3.CashbackPreferences
import app.cashback3.PurchaseSyncService
import app.assistant2.AssistantChatImporter as ChatStore
import app.data.query.CodeViewModel
import app.lambdas.SessionStore as ServiceGroup
import app.context.ContextHolder
import app.decor.DecorViewHelper
import app.dispatch2.DispatchHolder
import app.gating.NotificationGate
import app.home.MainViewModel
import app.library.MultiRoleHolder
import app.navigation.Navigator
import app.navigation.NavigatorCache
import app.navigation.NavigatorHolder
import app.navigation.NavigatorWrapper
import app.network.ApiClient
import app.network.SessionStorage
import app.notifications.PushTokenRegistrar
import app.notifications.PushTokenStore
import app.onboarding2.OnboardingViewModel
import app.orchestration.PurchaseOrchestrator
import app.prefs.OnboardingPreferences
import app.purchase.PageSync
import app.purchase.PurchaseFlowRepository
import app.purchase.PurchaseReportSync
import app.bundle.PurchaseBundle
import app.data.Repository
import app.repo.RepositoryHolder as RepoHolder
import app.repo.RepositoryView
import app.core.ScrollerPosition
import app.services.ServiceCombiner
import app.session.SessionViewModel
import app.shell.support.TaggedHolder
import app.state.StateViewModel
import app.sync3.ProductComparisonViewModel
import app.tabs.TabsViewModel
import app.tooltip.TooltipRepository
import shared.TaggedSource
import app.tooltip.CashbackTooltipStore
import app.webcheck.WebViewCheckViewModel
import app.webview.TabManager
import app.welcome.WelcomeViewModel
import app.prefs.Prefs as StateWrapper
import assistant2.AssistantFetcher
import assistant2.AssistantReset
import cashback.tasks.ui.TasksViewModel
import cashback.withdraw.CatalogViewModel
import notifications.NotificationLogger
import notifications.NotificationPermission
import notifications.PermissionPromptViewModel
import profile.ProfileViewModel
import purchases.PendingPurchaseQueue
import rewards.ClaimService
import rewards.EligibilityChecker
import rewards.TaskRepositoryHolder
import session.AuthRepository
import state.BrowserState
import state.LocalRepositoryHolder
import state.PagesRepositoryHolder
import state.RepositoryHolder
import state.SourceSubmitter
import state.TabsRequestsHolder
import javax.inject.Provider

/**
 * Switching provider: builds the view model selected by [index] from the
 * singleton [component] and the per-screen [module].
 */
class ServiceFactory2(
    val component: AppContainer,
    val module: ScreenFactory,
    val index: Int,
) : Provider<Any> {

    /**
     * Runs the branch for index once per call and returns the new instance as Any; callers must
     * cast the result to the view model type that matches the index they chose.
     */
    override fun get(): Any {
        // The module's container is read once into a local so that every branch below resolves its
        // per-screen providers from the same container object.
        val container = module.container
        // Valid indices are 0 through 22; any other value reaches the else branch and throws
        // AssertionError carrying the index. For example, index 8 builds a SessionViewModel from a
        // single Navigator, and index 23 throws.
        return when (index) {
            // Takes no providers from the container: both repositories come directly from the
            // singleton component, and the tracker comes from the module.
            0 -> StateViewModel(
                component.billingRepository,
                component.assistantClient,
                module.analyticsTracker
            )

            // The locals are created in the order they are declared, so each provider's get() runs
            // in that order. The inline arguments further down are evaluated afterwards, left to
            // right, as Kotlin evaluates call arguments.
            1 -> {
                // The explicit SavedStateHandle type on this local makes the compiler check
                // module.savedState against that type here, before the value reaches the
                // constructor.
                val savedState: SavedStateHandle = module.savedState
                // Several AssistantReset and AssistantFetcher values share one type and differ
                // only by their integer argument. They are passed by position, so swapping two of
                // them still compiles but gives the view model a different instance in that slot.
                val reset3 = AssistantReset(container.scrollState.get() as ChatViewModel, 3)
                val tabsController = module.tabsController
                // The integer 4 is passed through unchanged; branch 3 uses the same
                // PagesRepositoryHolder type with other integers.
                val pagesHolder = PagesRepositoryHolder(container.pages.get() as TabManager, 4)
                val fetcher3 = AssistantFetcher(container.scrollState.get() as ChatViewModel, 3)
                val reset6 = AssistantReset(container.scrollState.get() as ChatViewModel, 6)
                val fetcher5 = AssistantFetcher(container.scrollState.get() as ChatViewModel, 5)
                val reset7 = AssistantReset(container.scrollState.get() as ChatViewModel, 7)
                val reset8 = AssistantReset(container.scrollState.get() as ChatViewModel, 8)
                val fetcher1 = AssistantFetcher(container.scrollState.get() as ChatViewModel, 1)
                val fetcher4 = AssistantFetcher(container.scrollState.get() as ChatViewModel, 4)
                // This ClaimService is built from component.billingClient, the singleton's
                // provider, while branches 4, 5, 20 and 22 take billingClient from the per-screen
                // container.
                val eligibility = ClaimService(component.billingClient.get() as PurchaseSyncService, 1)
                // static read kept ahead of the constructor call
                @Suppress("UNUSED_VARIABLE")
                val resolverCompanion = ShortLinkResolver.Companion
                // Constructor arguments are positional, and their order has to match the
                // AssistantChatViewModel parameter list exactly; the two NotificationLogger and
                // DecorViewHelper wrappers are built inline at this point.
                AssistantChatViewModel(
                    savedState,
                    reset3,
                    tabsController,
                    pagesHolder,
                    fetcher3,
                    reset6,
                    fetcher5,
                    reset7,
                    reset8,
                    fetcher1,
                    fetcher4,
                    eligibility,
                    DecorViewHelper(
                        ShortLinkResolver(
                            container.config.get() as ApiClient,
                            container.analyticsSink.get() as AnalyticsSink
                        )
                    ),
                    component.sourceSubmitter,
                    module.analyticsTracker,
                    NotificationLogger(container.analyticsSink.get() as AnalyticsSink, 1)
                )
            }

            // The two LocalRepositoryHolder arguments differ only by their integer, 1 then 0, so
            // their order here decides which instance fills which constructor slot.
            2 -> BookmarksViewModel(
                module.savedState,
                module.tabsController,
                DecorViewHelper(container.tabSyncer.get() as TabSyncer),
                LocalRepositoryHolder(container.tabSyncer.get() as TabSyncer, 1),
                LocalRepositoryHolder(container.tabSyncer.get() as TabSyncer, 0),
                TaggedHolder(
                    component.userStore.get() as Navigator,
                    component.retryPolicy
                ),
                module.analyticsTracker
            )

            // This is the CashbackViewModel imported from app.browser2; branch 5 builds a
            // different class with the same simple name, so it has to use the fully qualified
            // name.
            3 -> CashbackViewModel(
                module.tabsController,
                DecorViewHelper(container.tabSyncer.get() as TabSyncer),
                PagesRepositoryHolder(container.pages.get() as TabManager, 3),
                PagesRepositoryHolder(container.pages.get() as TabManager, 4),
                RepositoryHolder(container.pages.get() as TabManager, 1),
                ScrollerPosition(container.httpClient.get() as ChannelHolder),
                component.sessionStatus,
                component.billingRepository,
                run {
                    // Here the ScrollerPosition is created with its no-argument constructor and
                    // receives its target through a property instead of the constructor. The run
                    // block returns it only after target is set, so the view model never receives
                    // the holder before the queue is assigned.
                    val queue = container.pendingPurchaseQueue.get() as PendingPurchaseQueue
                    val holder = ScrollerPosition()
                    holder.target = queue
                    holder
                },
                module.browserViewModel,
                SourceSubmitter(container.httpClient.get() as ChannelHolder),
                ScrollerPosition(container.requests.get() as Counter),
                RepositoryHolder(container.pages.get() as TabManager, 0),
                RepositoryHolder(container.pages.get() as TabManager, 3),
                RepositoryHolder(container.pages.get() as TabManager, 2),
                PagesRepositoryHolder(container.pages.get() as TabManager, 5),
                PagesRepositoryHolder(container.pages.get() as TabManager, 2),
                PagesRepositoryHolder(container.pages.get() as TabManager, 0),
                PagesRepositoryHolder(container.pages.get() as TabManager, 1),
                ServiceCombiner(
                    component.userStore.get() as Navigator,
                    component.orderRepository
                ),
                module.analyticsTracker,
                ApiFactory(DispatchHolder(container.logger.get() as DispatcherProvider)),
                CashbackTooltipStore(container.tooltipRepository.get() as TooltipRepository),
                run {
                    // This branch follows the same create-then-assign pattern with
                    // DecorViewHelper, so the tooltip repository is in place before the helper
                    // becomes an argument. In the argument just before this one, the same tooltip
                    // provider goes into CashbackTooltipStore through its constructor.
                    val repository = container.tooltipRepository.get() as TooltipRepository
                    val helper = DecorViewHelper()
                    helper.target = repository
                    helper
                },
                ScrollerPosition(container.browserRepository.get() as BrowserRepository)
            )

            // The TaskRepositoryHolder is taken from the singleton component's provider and cast,
            // while the ClaimService is built with integer 2 from the container's billing client.
            4 -> CardsViewModel(
                component.billingRepository,
                component.billingConnector,
                ClaimService(container.billingClient.get() as PurchaseSyncService, 2),
                component.taskRepositoryHolder.get() as TaskRepositoryHolder,
                component.assistantClient,
                module.analyticsTracker
            )

            // The TaggedHolder argument builds two separate ApiFactory objects over the session
            // store provider: one inside TaggedSource and one passed directly. Branch 17 repeats
            // this same structure.
            5 -> app.cashback2.CashbackViewModel(
                component.billingRepository,
                component.billingConnector,
                ClaimService(container.billingClient.get() as PurchaseSyncService, 2),
                component.taskRepositoryHolder.get() as TaskRepositoryHolder,
                TaggedHolder(
                    4,
                    TaggedSource(
                        container.timeSource.get() as Repository,
                        ApiFactory(container.sessionStore.get() as SessionStorage)
                    ),
                    ApiFactory(container.sessionStore.get() as SessionStorage)
                ),
                RepoHolder(container.timeSource.get() as Repository, 0),
                component.assistantClient,
                EligibilityChecker(container.billingClient.get() as PurchaseSyncService, 2),
                ClaimService(container.billingClient.get() as PurchaseSyncService, 0),
                module.analyticsTracker,
                ClaimService(container.billingClient.get() as PurchaseSyncService, 1)
            )

            // Four AssistantReset instances are passed with integers 2, 4, 5 and 1 in that order;
            // the order is positional and the compiler cannot tell them apart.
            6 -> AssistantScreenViewModel(
                run {
                    // The chat store is placed into an empty DecorViewHelper through its target
                    // property before the helper is handed to the view model.
                    val chats = container.chatStore.get() as ChatStore
                    val helper = DecorViewHelper()
                    helper.target = chats
                    helper
                },
                AssistantReset(container.scrollState.get() as ChatViewModel, 2),
                AssistantReset(container.scrollState.get() as ChatViewModel, 4),
                AssistantReset(container.scrollState.get() as ChatViewModel, 5),
                AssistantReset(container.scrollState.get() as ChatViewModel, 1),
                component.sourceSubmitter,
                module.analyticsTracker
            )

            // This view model receives three separate wrappers over the same timeSource provider:
            // a RepoHolder, a RepositoryView and the bundle assembled below.
            7 -> CodeViewModel(
                module.savedState,
                RepoHolder(container.timeSource.get() as Repository, 2),
                RepositoryView(container.timeSource.get() as Repository, 2),
                run {
                    // The bundle's fields are filled one by one after construction; all of
                    // them must be assigned before it is passed on.
                    val repository = container.timeSource.get() as Repository
                    // The three provider reads happen before the bundle exists, so a failed cast
                    // here throws before any bundle field has been written.
                    val purchases = container.localStoreSource.get() as PurchaseReportSync
                    val cashback = container.billingClient.get() as PurchaseSyncService
                    val bundle = PurchaseBundle()
                    bundle.repository = repository
                    bundle.purchases = purchases
                    bundle.cashback = cashback
                    // This branch requires the settingsRepo provider to return a CoroutineScope;
                    // the type is written fully qualified because it is not imported.
                    bundle.scope = container.settingsRepo.get() as kotlinx.coroutines.CoroutineScope
                    bundle
                },
                component.sessionStatus,
                component.userStore.get() as Navigator,
                module.analyticsTracker,
                run {
                    // This branch needs the object from container.analyticsSink to be an
                    // EventController, while branches 1, 13 and 16 cast the same provider's result
                    // to AnalyticsSink. A single object must satisfy whichever cast each branch
                    // applies.
                    val controller = container.analyticsSink.get() as EventController
                    val helper = DecorViewHelper()
                    helper.target = controller
                    helper
                }
            )

            // Takes only the Navigator from the singleton's userStore provider; nothing from the
            // module is used here.
            8 -> SessionViewModel(
                component.userStore.get() as Navigator
            )

            9 -> {
                // The second constructor argument is three layers deep: UserApi with integer 2,
                // wrapped in ScrollerPosition, then in StateWrapper, which is the import alias for
                // app.prefs.Prefs.
                EmailViewModel(
                    module.savedState,
                    RepositoryView(container.timeSource.get() as Repository, 2),
                    StateWrapper(
                        ScrollerPosition(
                            UserApi(container.config.get() as ApiClient, 2)
                        )
                    ),
                    RepoHolder(container.timeSource.get() as Repository, 2),
                    component.userStore.get() as Navigator,
                    module.analyticsTracker
                )
            }

            // Reads only component properties and the module's tracker, so building it calls no
            // container provider.
            10 -> HistoryViewModel(
                component.billingRepository,
                component.billingConnector,
                component.assistantClient,
                module.analyticsTracker
            )

            // module.browserViewModel reaches this constructor twice, once directly and once
            // paired with the browser repository inside a TaggedHolder. Two separate
            // SourceSubmitter objects are also built over the httpClient provider.
            11 -> MainViewModel(
                module.tabsController,
                run {
                    val repository = container.browserRepository.get() as BrowserRepository
                    val holder = ScrollerPosition()
                    holder.target = repository
                    holder
                },
                component.billingRepository,
                SourceSubmitter(container.httpClient.get() as ChannelHolder),
                ScrollerPosition(container.httpClient.get() as ChannelHolder),
                module.browserViewModel,
                TaggedHolder(
                    module.browserViewModel,
                    container.browserRepository.get() as BrowserRepository
                ),
                SourceSubmitter(container.httpClient.get() as ChannelHolder),
                ScrollerPosition(container.requests.get() as Counter),
                TaggedHolder(
                    component.userStore.get() as Navigator,
                    component.orderRepository
                ),
                module.analyticsTracker
            )

            // The logger provider's result is cast to DispatcherProvider, a typealias for
            // DataStore<Preferences>. Because of type erasure the runtime check covers only
            // DataStore, so a store with another type argument passes the cast and fails only
            // later, when values are used. ServiceGroup is the import alias for
            // app.lambdas.SessionStore.
            12 -> ScopedViewModel(
                ApiFactory(
                    OnboardingPreferences(container.logger.get() as DispatcherProvider)
                ),
                ServiceGroup(
                    container.tabs.get() as TabStore,
                    container.tabSyncer.get() as TabSyncer,
                    container.searches.get() as app.browser.data.LegacySearchMigrator
                ),
                component.orderRepository
            )

            // The context for NotificationPermission comes from component.host, while the context
            // for ApiFactory comes from container.host. Both are wrapped in a TaggedHolder with
            // the same integer 9.
            13 -> PermissionPromptViewModel(
                NotificationPermission(TaggedHolder(9, component.host.context)),
                ApiFactory(TaggedHolder(9, container.host.context)),
                MultiRoleHolder(component.pushTokenRegistrar.get() as PushTokenRegistrar),
                NotificationLogger(container.analyticsSink.get() as AnalyticsSink, 0),
                NavigatorHolder(component.userStore.get() as Navigator, 0)
            )

            // The OnboardingPreferences built here is a new object, separate from the one branch
            // 12 wraps in ApiFactory, even though both use the same logger provider.
            14 -> {
                OnboardingViewModel(
                    OnboardingPreferences(container.logger.get() as DispatcherProvider),
                    component.userStore.get() as Navigator,
                    module.analyticsTracker
                )
            }

            // container.classifierFetcher is passed as a plain property without get(), unlike the
            // config and timeSource providers that sit next to it in the same ServiceGroup.
            15 -> ProductComparisonViewModel(
                module.savedState,
                DecorViewHelper(
                    ServiceGroup(
                        container.classifierFetcher,
                        container.config.get() as ApiClient,
                        container.timeSource.get() as Repository
                    )
                ),
                RepositoryView(container.timeSource.get() as Repository, 0),
                component.sessionStatus,
                component.sourceSubmitter,
                module.analyticsTracker
            )

            // The locals run from top to bottom before the constructor call, so the provider reads
            // inside agentHolder happen before the one for combinerPosition.
            16 -> {
                val savedState: SavedStateHandle = module.savedState
                // As in branch 1, this ClaimService with integer 1 is built from the singleton's
                // billingClient provider, not from the container's.
                val eligibility = ClaimService(component.billingClient.get() as PurchaseSyncService, 1)
                // The four AgentContext properties are assigned one by one on a freshly created
                // context. Only after that is the context passed to the DecorViewHelper
                // constructor, which is the value the run block returns.
                val agentHolder = run {
                    // updateChecker, classifierFetcher and assistantClientInfo are read as plain
                    // container properties, while timeSource is resolved through its provider and
                    // cast.
                    val transport = container.updateChecker
                    val base = container.classifierFetcher
                    val sessions = container.timeSource.get() as Repository
                    val clientInfo = container.assistantClientInfo
                    val context = AgentContext()
                    context.transport = transport
                    context.base = base
                    context.sessions = sessions
                    context.clientInfo = clientInfo
                    DecorViewHelper(context)
                }
                // Here ServiceCombiner gets three arguments, namely auth repository, config and
                // timeSource, unlike the two-argument forms in branches 3 and 17.
                val combinerPosition = ScrollerPosition(
                    ServiceCombiner(
                        container.authRepository.get() as AuthRepository,
                        container.config.get() as ApiClient,
                        container.timeSource.get() as Repository
                    )
                )
                // The value of component.cleanupScheduler is passed as it is, in the fifth
                // constructor position.
                val catalog = component.cleanupScheduler
                val reset6 = AssistantReset(container.scrollState.get() as ChatViewModel, 6)
                // static read kept ahead of the constructor call
                @Suppress("UNUSED_VARIABLE")
                val resolverCompanion = ShortLinkResolver.Companion
                ProductCardViewModel(
                    savedState,
                    eligibility,
                    agentHolder,
                    combinerPosition,
                    catalog,
                    reset6,
                    DecorViewHelper(
                        ShortLinkResolver(
                            container.config.get() as ApiClient,
                            container.analyticsSink.get() as AnalyticsSink
                        )
                    ),
                    RepositoryView(container.timeSource.get() as Repository, 0),
                    component.sessionStatus,
                    RepoHolder(component.repository.get() as Repository, 1),
                    component.sourceSubmitter,
                    module.analyticsTracker
                )
            }

            // Every local below is fully built before ProfileViewModel is called; the
            // AccountDataCleaner is set up before the PurchaseOrchestrator that wraps it.
            17 -> {
                val repositoryView = component.sessionStatus
                // Two ApiFactory layers are stacked over the session store, and the inner one is
                // separate from the ApiFactory objects created for the combiner and tagged below.
                val apiFactory = ApiFactory(
                    ApiFactory(container.sessionStore.get() as SessionStorage)
                )
                val combiner = ServiceCombiner(
                    container.timeSource.get() as Repository,
                    ApiFactory(container.sessionStore.get() as SessionStorage)
                )
                // This holder is built the same way as the TaggedHolder in branch 5, with its own
                // new ApiFactory and TaggedSource objects.
                val tagged = TaggedHolder(
                    4,
                    TaggedSource(
                        container.timeSource.get() as Repository,
                        ApiFactory(container.sessionStore.get() as SessionStorage)
                    ),
                    ApiFactory(container.sessionStore.get() as SessionStorage)
                )
                // This NotificationGate takes a repository and the push token registrar; the one
                // built a few lines below takes only the preference store.
                val gate = NotificationGate(
                    container.timeSource.get() as Repository,
                    container.pushTokenRegistrar.get() as PushTokenRegistrar
                )
                val repository = container.timeSource.get() as Repository
                // The pageLoader provider is read again further down for recordsHolder, so the
                // orchestrator's cleaner and the view model each get whatever that provider
                // returns on its own call.
                val purchases = container.pageLoader.get() as PurchaseFlowRepository
                val purchaseFlows = container.clipboard.get() as PageSync
                val cashback = ApiFactory(container.logger.get() as DispatcherProvider)
                // static read kept ahead of the constructor call
                @Suppress("UNUSED_VARIABLE")
                val preferencesCompanion = CashbackPreferences.Companion
                // The logger provider is read three times here; it feeds CashbackPreferences, the
                // second NotificationGate and PushTokenStore, each cast to DispatcherProvider.
                val prefs = CashbackPreferences(container.logger.get() as DispatcherProvider)
                val dispatchGate = NotificationGate(container.logger.get() as DispatcherProvider)
                val pushStore = PushTokenStore(container.logger.get() as DispatcherProvider)
                val chats = container.chatStore.get() as ChatStore
                // All seven properties are assigned before the cleaner reaches
                // PurchaseOrchestrator; any property left unassigned would still be in its initial
                // state when the orchestrator receives it.
                val helper = AccountDataCleaner()
                helper.processor = purchaseFlows
                helper.taskExecutor = purchases
                helper.foregroundProcessor = cashback
                helper.database = prefs
                helper.workSpecDao = dispatchGate
                helper.cleanupSteps = pushStore
                helper.appContext = chats
                // The orchestrator receives the same repository instance that was read at the top
                // of this group of locals.
                val orchestrator = PurchaseOrchestrator(repository, helper)
                val records = container.pageLoader.get() as PurchaseFlowRepository
                val recordsHolder = DecorViewHelper()
                recordsHolder.target = records
                // NavigatorCache reads five singleton providers in argument order, and
                // component.timeSource here is cast to session.SessionRepository, whereas the
                // container's timeSource is cast to Repository throughout this file.
                ProfileViewModel(
                    repositoryView,
                    apiFactory,
                    combiner,
                    tagged,
                    gate,
                    orchestrator,
                    recordsHolder,
                    NavigatorCache(
                        component.userStore.get() as Navigator,
                        component.sessionStarter.get() as SessionStarter,
                        1,
                        component.timeSource.get() as session.SessionRepository,
                        component.pushTokenRegistrar.get() as PushTokenRegistrar,
                        component.settingsRepo.get() as kotlinx.coroutines.CoroutineScope,
                    ),
                    module.analyticsTracker
                )
            }

            // Only the Navigator is wrapped, with integer 0, before being passed on.
            18 -> WelcomeViewModel(
                NavigatorWrapper(component.userStore.get() as Navigator, 0)
            )

            // TabsRequestsHolder and BrowserState each appear twice over the same providers and
            // differ only by their final integer. For example, the first TabsRequestsHolder gets 0
            // but the first BrowserState gets 1, so their positions cannot be reordered without
            // changing what the view model receives.
            19 -> TabsViewModel(
                module.tabsController,
                TaggedHolder(
                    container.tabs.get() as TabStore,
                    container.pages.get() as TabManager
                ),
                TabsRequestsHolder(
                    container.tabs.get() as TabStore,
                    container.requests.get() as Counter,
                    0
                ),
                TabsRequestsHolder(
                    container.tabs.get() as TabStore,
                    container.requests.get() as Counter,
                    1
                ),
                BrowserState(
                    container.tabs.get() as TabStore,
                    container.pages.get() as TabManager,
                    container.requests.get() as Counter,
                    1
                ),
                BrowserState(
                    container.tabs.get() as TabStore,
                    container.pages.get() as TabManager,
                    container.requests.get() as Counter,
                    0
                ),
                NavigatorHolder(component.userStore.get() as Navigator, 1),
                module.analyticsTracker
            )

            // ContextHolder takes the container's host context along with a Byte, written as
            // 0.toByte() because a plain 0 literal is an Int.
            20 -> TasksViewModel(
                module.savedState,
                component.billingRepository,
                component.billingConnector,
                ClaimService(container.billingClient.get() as PurchaseSyncService, 0),
                ApiFactory(
                    ContextHolder(container.host.context, 0.toByte())
                ),
                component.assistantClient,
                module.analyticsTracker
            )

            // Like branch 8, it needs nothing except the Navigator from userStore.
            21 -> WebViewCheckViewModel(
                component.userStore.get() as Navigator
            )

            // The ClaimService here is built with integer 5, a value no other branch passes to
            // ClaimService.
            22 -> CatalogViewModel(
                component.billingRepository,
                component.billingConnector,
                ClaimService(container.billingClient.get() as PurchaseSyncService, 5),
                component.assistantClient,
                module.analyticsTracker
            )

            else -> throw AssertionError(index)
        }
    }
}

/** The app preference store (provider 12) under the name the ViewModel branches cast it to. */
private typealias DispatcherProvider = androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>
