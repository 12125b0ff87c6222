/*
 * Builds and wires the app's long-lived objects from one numbered table. Each field is a provider
 * made by ComposerGroupHelper.provider from the container and an index, and create(id) holds the
 * matching branch that constructs that object. A branch reaches its dependencies only through
 * get() calls on other providers, cast to the type it needs, so it builds those dependencies when
 * it runs. Properties with a custom getter, such as retryPolicy or billingRepository, skip the
 * table and build a fresh object on every read. The interface overrides expose selected providers
 * to callers that reach the container through its entry-point types.
 */
package app.sync

import analytics.AnalyticsSink
import analytics.AppMetricaTracker
import analytics.PostHogSink
import analytics.DeviceHash
import analytics.MyTrackerSink
import analytics.SafeTrackerFanout
import io.appmetrica.analytics.AppMetrica
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.room.RoomDatabase
import app.api.UserApi
import app.assistant2.AgentClient
import app.assistant2.AssistantChatImporter
import app.assistant2.AssistantClientInfo
import app.assistant2.ChatViewModel
import app.assistant2.FileStore
import app.assistant2.ServiceHolder
import app.assistant2.TabChatRepository
import app.billing.PurchaseSyncer
import app.browser.BrowserComponent
import app.browser.data.BrowserRepository
import app.browser.data.ChannelHolder
import app.browser.data.Counter
import app.browser.data.EventQueue
import app.browser.data.LegacyBrowserStateImporter
import app.browser.data.LegacySearchMigrator
import app.browser.data.TabStore
import app.browser.data.TabSyncer
import app.cache.ResourceFactory
import app.cashback3.CashbackAccountCache
import app.cashback3.CashbackApi
import app.cashback3.CashbackPreferences
import app.cashback3.PurchaseSyncService
import app.celebration.EventBus
import app.core.ScrollerPosition
import app.data.Repository
import app.decor.DecorViewHelper
import app.di.DoubleCheckProvider
import app.di.ProviderSwitch
import app.di.ScopedProvider
import app.lambdas.ComposerGroupHelper
import app.lambdas.SessionStore
import app.library.MultiRoleHolder
import app.navigation.NavigationController
import app.navigation.Navigator
import app.navigation.SessionManager
import app.network.ApiClient
import app.network.ConnectivityMonitor
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.notifications.NotificationDisplayer
import app.notifications.PushTokenRegistrar
import app.notifications.PushTokenStore
import app.notifications.ReminderEntryPoint
import app.notifications.ReminderScheduleStore
import app.notifications.ReminderScheduler
import app.notifications.VarioqubExperiments
import app.products.ProductStore
import app.purchase.CoreModule
import app.purchase.PageSync
import app.purchase.PurchaseDatabase
import app.purchase.PurchaseFlowRepository
import app.purchase.PurchaseReportSync
import app.purchase.PurchaseRepository
import app.repo.RepositoryView
import app.scripts.ScriptLookup
import app.scripts.ScriptStore
import app.scripts.ScriptUpdater
import app.shell.support.TaggedHolder
import app.tokens.TokenStore
import app.tooltip.TooltipRepository
import app.viewmodel.AppEntryPoint
import app.webview.AssetTextReader
import app.webview.BrowserLifecycle
import app.webview.EventPump
import app.webview.OrderStatusChecker
import app.webview.OverlayManager
import app.webview.ShoppingWebTracker
import app.webview.TabManager
import app.webview.TrackerGate
import app.webview.WebDiagnosticHost
import assistant2.AssistantFetcher
import bridge.ScriptBridge
import shopdetect.ShopStateHolder
import java.io.File
import javax.inject.Provider
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import purchases.PendingPurchaseQueue
import rewards.ClaimService
import rewards.SettingsProvider
import rewards.TaskRefresher
import rewards.TaskRepositoryHolder
import ru.misaria.android.browser.data.BrowserDatabase_Impl
import session.SessionRepository
import state.SourceSubmitter
import state.TabsStateHolder

/**
 * Implements the Hilt singleton component, the ProviderSwitch that supplies create, and several
 * entry points, so each of those views reads the same providers; host supplies the Android context
 * every branch uses.
 */
class AppContainer(
    val host: CoreModule
) : dagger.hilt.components.SingletonComponent,
    dagger.hilt.internal.GeneratedComponent,
    ProviderSwitch,
    AppEntryPoint,
    BrowserComponent,
    ReminderEntryPoint,
    app.di.TabManagerEntryPoint {

    private val self: AppContainer = this

    /**
     * Index 1, the shared CoroutineScope handed to most long-running objects and also exposed as
     * scopeProvider.
     */
    val settingsRepo = ComposerGroupHelper.provider(this, 1)

    /**
     * Index 3, the ScriptStore; the ScriptLookup and the ScriptUpdater both read this one
     * instance.
     */
    val cookieJar = ComposerGroupHelper.provider(this, 3)

    /**
     * Index 4, the ScriptUpdater, built over the ScriptStore and the ApiClient.
     */
    val rawPages = ComposerGroupHelper.provider(this, 4)

    /**
     * Index 2, the ScriptLookup over the script store and updater; AppSync, OrderStatusChecker,
     * ShoppingWebTracker and ProductStore read it.
     */
    val scriptEngine = ComposerGroupHelper.provider(this, 2)

    /**
     * Index 8, the DeviceInfo that the ApiClient is built with.
     */
    val networkClient = ComposerGroupHelper.provider(this, 8)

    /**
     * Index 10, the SessionStorage; its installationId feeds DeviceInfo, assistantClientInfo and
     * the session report, and the trackers and the cookie jar also take it.
     */
    val sessionStore = ComposerGroupHelper.provider(this, 10)

    /**
     * Index 9, the SessionCookieJar passed to ApiClient as its endpoint.
     */
    val sessionCache = ComposerGroupHelper.provider(this, 9)

    /**
     * Index 11, the single OkHttpClient, used through the ApiClient.
     */
    val sessionFactory = ComposerGroupHelper.provider(this, 11)

    /**
     * Index 7, the ApiClient that the session, purchase, cashback, push-token and assistant
     * clients are built on.
     */
    val config = ComposerGroupHelper.provider(this, 7)

    /**
     * Index 12, the one preferences DataStore; every branch that needs a DataStore<Preferences>
     * reads this instance, which matters because DataStore allows only one active instance per
     * file.
     */
    val logger = ComposerGroupHelper.provider(this, 12)

    /**
     * Index 14, the AppMetricaTracker; PostHogSink, VarioqubExperiments and AppSession read it,
     * and AppSync receives it as its AppMetrica client.
     */
    val searchHistory = ComposerGroupHelper.provider(this, 14)

    val searchService = ComposerGroupHelper.provider(this, 15)

    val featureFlags = ComposerGroupHelper.provider(this, 16)

    /**
     * Index 13, the SafeTrackerFanout over the trackers at indices 14, 15 and 16; this is the
     * AnalyticsSink the other branches log through.
     */
    val analyticsSink = ComposerGroupHelper.provider(this, 13)

    /**
     * Index 17, the PurchaseFlowRepository, kept in the shared preferences DataStore.
     */
    val pageLoader = ComposerGroupHelper.provider(this, 17)

    /**
     * Index 6, the SessionRepository; branches cast it both to SessionRepository and to
     * Repository, so the built object must be both or the cast throws ClassCastException.
     */
    val timeSource = ComposerGroupHelper.provider(this, 6)

    /**
     * Index 19, the PurchaseDatabase, whose records() feed the PageSync.
     */
    val trackers = ComposerGroupHelper.provider(this, 19)

    /**
     * Index 18, the PageSync over the purchase database records.
     */
    val clipboard = ComposerGroupHelper.provider(this, 18)

    val downloader = ComposerGroupHelper.provider(this, 20)

    /**
     * Index 21, the PurchaseSyncService, which many short-lived helpers such as ClaimService and
     * TaskRepositoryHolder wrap.
     */
    val billingClient = ComposerGroupHelper.provider(this, 21)

    /**
     * Index 22, the PendingPurchaseQueue handed to PurchaseReportSync.
     */
    val pendingPurchaseQueue = ComposerGroupHelper.provider(this, 22)

    /**
     * Index 5, the PurchaseReportSync; AppSync, OrderStatusChecker and ShoppingWebTracker all hold
     * this one instance through their own wrapper objects.
     */
    val localStoreSource = ComposerGroupHelper.provider(this, 5)

    val reminderService = ComposerGroupHelper.provider(this, 23)

    /**
     * Index 24, the ReminderScheduler, also exposed as reminderSchedulerProvider.
     */
    val notifier = ComposerGroupHelper.provider(this, 24)

    /**
     * Index 25, a SessionStore built once and cached; the orderRepository getter builds the same
     * kind of object anew on each read.
     */
    val uploader = ComposerGroupHelper.provider(this, 25)

    /**
     * Index 26, the PushTokenRegistrar, exposed as pushTokenRegistrarProvider and wrapped in a
     * MultiRoleHolder for AppSync.
     */
    val pushTokenRegistrar = ComposerGroupHelper.provider(this, 26)

    val importer = ComposerGroupHelper.provider(this, 27)

    /**
     * Index 29, the BrowserLifecycle shared by OrderStatusChecker and WebDiagnosticHost.
     */
    val wallet = ComposerGroupHelper.provider(this, 29)

    /**
     * Index 28, the OrderStatusChecker whose launchCheck AppSync.setup calls.
     */
    val mediaCache = ComposerGroupHelper.provider(this, 28)

    val pageScripts = ComposerGroupHelper.provider(this, 33)

    val pool = ComposerGroupHelper.provider(this, 32)

    /**
     * Index 36, the BrowserDatabase_Impl; the tabs, bookmarks and searches DAOs and the
     * RoomDatabase cast in branch 46 all come from this one database.
     */
    val navigator = ComposerGroupHelper.provider(this, 36)

    /**
     * Index 37, the EventQueue shared by TabStore, TabSyncer and LegacySearchMigrator.
     */
    val intents = ComposerGroupHelper.provider(this, 37)

    /**
     * Index 38, the LegacyBrowserStateImporter, shared by the same three.
     */
    val viewers = ComposerGroupHelper.provider(this, 38)

    /**
     * Index 35, the TabStore; TabManager gets it directly and again inside a TabsStateHolder.
     */
    val tabs = ComposerGroupHelper.provider(this, 35)

    /**
     * Index 39, the Counter TabManager receives as linkRequests.
     */
    val requests = ComposerGroupHelper.provider(this, 39)

    /**
     * Index 40, the ChannelHolder; TabManager gets it as pendingLinks and every retryPolicy wraps
     * this same instance.
     */
    val httpClient = ComposerGroupHelper.provider(this, 40)

    /**
     * Index 42, the TokenStore that cleanupScheduler uses.
     */
    val tokens = ComposerGroupHelper.provider(this, 42)

    /**
     * Index 43, the EventBus that AppSync and ShoppingWebTracker receive as celebration.
     */
    val downloads = ComposerGroupHelper.provider(this, 43)

    /**
     * Index 41, the ShoppingWebTracker that TabManager receives as observer.
     */
    val history = ComposerGroupHelper.provider(this, 41)

    val bookmarks = ComposerGroupHelper.provider(this, 44)

    val recents = ComposerGroupHelper.provider(this, 45)

    /**
     * Index 34, the TabManager.
     */
    val pages = ComposerGroupHelper.provider(this, 34)

    /**
     * Returns the cached TabManager from index 34, so every entry-point caller gets the same
     * instance.
     */
    override fun tabManager(): TabManager = pages.get() as TabManager

    /**
     * Index 47, the FileStore over browser_state.json in filesDir, the same path the importer at
     * index 38 is given.
     */
    val resources = ComposerGroupHelper.provider(this, 47)

    /**
     * Index 46, the AssistantChatImporter, also exposed as chatStore.
     */
    val faviconCache = ComposerGroupHelper.provider(this, 46)

    val preferences = ComposerGroupHelper.provider(this, 48)

    /**
     * Index 31, the ChatViewModel; AppSync wraps it in an AssistantFetcher.
     */
    val scrollState = ComposerGroupHelper.provider(this, 31)

    val orderStore = ComposerGroupHelper.provider(this, 49)

    /**
     * Index 30, the AppSession whose startSession AppSync.setup calls before launching anything.
     */
    val accountSyncSource = ComposerGroupHelper.provider(this, 30)

    /**
     * Index 0, the AppSync; building it pulls in most of the table through its constructor
     * arguments.
     */
    val startup = ComposerGroupHelper.provider(this, 0)

    val menus = ComposerGroupHelper.provider(this, 50)

    val userStore = ComposerGroupHelper.provider(this, 51)

    val locale = ComposerGroupHelper.provider(this, 52)

    val tabSyncer = ComposerGroupHelper.provider(this, 53)

    val searches = ComposerGroupHelper.provider(this, 54)
    val tooltipRepository = ComposerGroupHelper.provider(this, 55)

    // The providers under the names the view-model factory reads them with.
    val repository get() = timeSource
    /** The browser's last link failure, one per container (it has no index in the switch). */
    val browserRepository: Provider<Any> = DoubleCheckProvider.of(ScopedProvider { BrowserRepository() })
    /**
     * The faviconCache provider, index 46.
     */
    val chatStore get() = faviconCache
    /**
     * The accountSyncSource provider, index 30.
     */
    val sessionStarter get() = accountSyncSource
    override val pushTokenRegistrarProvider get() = pushTokenRegistrar
    override val scopeProvider get() = settingsRepo
    override val notificationDisplayerProvider get() = menus
    override val reminderSchedulerProvider get() = notifier
    /**
     * Builds a new AuthRepository on every get; the branches at indices 20 and 21 also make their
     * own.
     */
    val authRepository: Provider<Any> get() = Provider { session.AuthRepository(config.get() as ApiClient, timeSource.get() as Repository) }
    /**
     * Builds a new TaskRepositoryHolder over the PurchaseSyncService on every get.
     */
    val taskRepositoryHolder: Provider<Any> get() = Provider { TaskRepositoryHolder(billingClient.get() as PurchaseSyncService) }

    /**
     * A new AgentClient on every read; the SessionReporter in branch 0 receives one.
     */
    val updateChecker: AgentClient
        get() = AgentClient(config.get() as ApiClient)

    /**
     * Built on each read from the installation id of the SessionStorage at index 10; branch 31
     * reads it once as the ChatViewModel's recorder.
     */
    val assistantClientInfo: AssistantClientInfo
        get() = AssistantClientInfo(
            deviceId = (sessionStore.get() as SessionStorage).installationId,
        )

    /**
     * A new NavigationController on each read, over the Navigator at 51, the AppSession at 30 and
     * a fresh retryPolicy.
     */
    val sourceSubmitter: NavigationController
        get() = NavigationController(
            accountSync = userStore.get() as Navigator,
            hostResolver = accountSyncSource.get() as AppSession,
            retryPolicy = retryPolicy,
        )

    /**
     * The same three inputs as sourceSubmitter, passed to SessionStore by position.
     */
    val assistantClient: SessionStore
        get() = SessionStore(
            userStore.get() as Navigator,
            accountSyncSource.get() as AppSession,
            retryPolicy,
        )

    /**
     * A new ProductStore on each read; branch 31 reads it once as the ChatViewModel's store.
     */
    val classifierFetcher: ProductStore
        get() = ProductStore(
            pool = pool.get() as WebDiagnosticHost,
            pages = pages.get() as TabManager,
            scripts = scriptEngine.get() as ScriptLookup,
            pageScripts = pageScripts.get() as AssetTextReader,
        )

    /**
     * Built anew on each read with the same argument order as branch 25; it is not the cached
     * instance from uploader.
     */
    val orderRepository: SessionStore
        get() = SessionStore(
            retryPolicy,
            orderStore.get() as NoticeBoard,
            userStore.get() as Navigator,
        )

    /**
     * A new holder on each read, around a fresh SessionStore built from the ApiClient, the session
     * repository and the TokenStore.
     */
    val cleanupScheduler: MultiRoleHolder
        get() = MultiRoleHolder(
            25,
            SessionStore(
                config.get() as ApiClient,
                timeSource.get() as Repository,
                tokens.get() as TokenStore,
            ),
        )

    /**
     * A new RepositoryView over the session repository with 1, where the other RepositoryViews in
     * this file pass 0.
     */
    val sessionStatus: RepositoryView
        get() = RepositoryView(
            timeSource.get() as Repository,
            1,
        )

    /**
     * A new SettingsProvider on each read; branch 0, branch 24 and ShoppingWebTracker each get a
     * separate one.
     */
    internal val billingRepository: SettingsProvider
        get() = SettingsProvider(
            billingClient.get() as PurchaseSyncService,
        )

    /**
     * A new TaskRefresher on each read; AppSync and AppSession each get their own.
     */
    internal val billingConnector: TaskRefresher
        get() = TaskRefresher(
            billingClient.get() as PurchaseSyncService,
        )

    /**
     * A new SourceSubmitter on each read, always around the one ChannelHolder at index 40.
     */
    val retryPolicy: SourceSubmitter
        get() = SourceSubmitter(httpClient.get() as ChannelHolder)

    /** Builds object [id] of the table above; each provider asks once and caches the result. */
    override fun create(id: Int): Any {
        // Read from host once per call and shared by everything this branch builds.
        val context: Context = host.context
        // Any id outside 0 to 55 reaches the else branch and throws AssertionError carrying the
        // id.
        return when (id) {
            // dataStore and network both wrap the PurchaseReportSync at index 5, while
            // orderRepository and purchases receive objects built for this call alone.
            0 -> AppSync(
                scope = settingsRepo.get() as CoroutineScope,
                dataStore = DecorViewHelper(localStoreSource.get() as PurchaseReportSync),
                localStore = ScrollerPosition(billingClient.get() as PurchaseSyncService),
                network = app.billing.RepositoryHolder(localStoreSource.get() as PurchaseReportSync),
                // The purchase restore (runOnce): purchase store, settings, page fetcher, uploader, analytics.
                viewModelStore = androidx.lifecycle.u0_2(
                    localStoreSource.get() as PurchaseReportSync,
                    billingRepository,
                    billingClient.get() as PurchaseSyncService,
                    clipboard.get() as PageSync,
                    analyticsSink.get() as AnalyticsSink,
                ),
                orderRepository = ClaimService(billingClient.get() as PurchaseSyncService),
                dispatcher = app.api.ApiFactory(settingsRepo.get() as CoroutineScope),
                sessionProvider = RepositoryView(timeSource.get() as Repository, 0),
                purchases = billingConnector,
                catalog = MultiRoleHolder(pushTokenRegistrar.get() as PushTokenRegistrar),
                notifications = notifications.NotificationPermission(context),
                experiments = reminderService.get() as VarioqubExperiments,
                reminders = notifier.get() as ReminderScheduler,
                connectivity = importer.get() as ConnectivityMonitor,
                orderStatusRefresher = mediaCache.get() as OrderStatusChecker,
                accountSync = accountSyncSource.get() as AppSession,
                billing = AssistantFetcher(scrollState.get() as ChatViewModel),
                webSessions = pages.get() as TabManager,
                appMetrica = searchHistory.get() as AppMetricaTracker,
                analytics = analyticsSink.get() as AnalyticsSink,
                celebration = downloads.get() as EventBus,
                scripts = scriptEngine.get() as ScriptLookup,
                sessionReporter = app.cashback3.SessionReporter(
                    timeSource.get() as SessionRepository,
                    app.cashback3.Tab(context),
                    sessionStore.get() as SessionStorage,
                    updateChecker,
                    app.cashback3.AppFingerprintPreferences(logger.get() as DataStore<Preferences>),
                    analyticsSink.get() as AnalyticsSink,
                ),
            )
            // SupervisorJob keeps one failed child from cancelling the scope or its siblings, so
            // this scope keeps serving every object it was handed.
            1 -> CoroutineScope(SupervisorJob() + Dispatchers.Default)
            2 -> ScriptLookup(cookieJar.get() as ScriptStore, rawPages.get() as ScriptUpdater)
            3 -> ScriptStore(context)
            4 -> ScriptUpdater(context, cookieJar.get() as ScriptStore, config.get() as ApiClient)
            // Uses the system default zone clock, and its ledger is its own ClaimService, separate
            // from the one AppSync gets.
            5 -> PurchaseReportSync(
                session = timeSource.get() as SessionRepository,
                records = clipboard.get() as PageSync,
                api = downloader.get() as PurchaseRepository,
                cashback = billingClient.get() as PurchaseSyncService,
                clock = Clock.systemDefaultZone(),
                flowStore = pageLoader.get() as PurchaseFlowRepository,
                congrats = pendingPurchaseQueue.get() as PendingPurchaseQueue,
                ledger = ClaimService(billingClient.get() as PurchaseSyncService),
                analytics = analyticsSink.get() as AnalyticsSink,
            )
            // The session.SessionStore here is built inline over the shared preferences DataStore,
            // not taken from the table.
            6 -> SessionRepository(
                config.get() as ApiClient,
                session.SessionStore(logger.get() as DataStore<Preferences>),
                analyticsSink.get() as AnalyticsSink,
                pageLoader.get() as PurchaseFlowRepository,
            )
            // Indices 8 and 9 both read the SessionStorage at index 10, so asking for the
            // ApiClient builds that first.
            7 -> ApiClient(
                deviceInfo = networkClient.get() as app.device.DeviceInfo,
                endpoint = sessionCache.get() as SessionCookieJar,
                httpClient = sessionFactory.get() as OkHttpClient,
            )
            // The lambda is only stored here; AppMetrica.getDeviceId runs when DeviceInfo invokes
            // it, not when this branch runs.
            8 -> app.device.DeviceInfo((sessionStore.get() as SessionStorage).installationId) {
                AppMetrica.getDeviceId(context)
            }
            9 -> SessionCookieJar(sessionStore.get() as SessionStorage)
            10 -> SessionStorage(context)
            11 -> OkHttpClient()
            // Runs on its own IO scope with a SupervisorJob, not on the shared scope at index 1.
            12 -> PreferenceDataStoreFactory.create(
                scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
                produceFile = { ResourceFactory(5, context).invoke() as File },
            )
            13 -> SafeTrackerFanout(
                searchHistory.get() as AppMetricaTracker,
                searchService.get() as PostHogSink,
                featureFlags.get() as MyTrackerSink,
            )
            14 -> AppMetricaTracker(context, DeviceHash(), sessionStore.get() as SessionStorage)
            15 -> PostHogSink(context, searchHistory.get() as AppMetricaTracker, sessionStore.get() as SessionStorage)
            16 -> MyTrackerSink(context)
            @Suppress("UNCHECKED_CAST")
            17 -> PurchaseFlowRepository(logger.get() as DataStore<Preferences>)
            18 -> PageSync((trackers.get() as PurchaseDatabase).records(), host)
            19 -> PurchaseDatabase.create(context)
            20 -> PurchaseRepository(timeSource.get() as SessionRepository, session.AuthRepository(config.get() as ApiClient, timeSource.get() as Repository))
            // currentAccount is a lambda, so the current user is read from the session repository
            // on each call; the account cache file is cashback_account.json under filesDir.
            21 -> PurchaseSyncService(
                api = CashbackApi(config.get() as ApiClient, session.AuthRepository(config.get() as ApiClient, timeSource.get() as Repository)),
                client = config.get() as ApiClient,
                cache = CashbackAccountCache(File(context.filesDir, "cashback_account.json")),
                preferences = CashbackPreferences(logger.get() as DataStore<Preferences>),
                currentAccount = { (timeSource.get() as Repository).currentUser() },
            )
            22 -> PendingPurchaseQueue()
            23 -> VarioqubExperiments(context, searchHistory.get() as AppMetricaTracker)
            24 -> ReminderScheduler(
                context,
                ReminderScheduleStore(logger.get() as DataStore<Preferences>),
                billingRepository,
                notifications.NotificationPermission(context),
                reminderService.get() as VarioqubExperiments,
                analyticsSink.get() as AnalyticsSink,
            )
            // Same construction as the orderRepository getter, but cached by its provider.
            25 -> SessionStore(retryPolicy, orderStore.get() as NoticeBoard, userStore.get() as Navigator)
            // Builds its own UserApi and PushTokenStore, each over shared instances.
            26 -> PushTokenRegistrar(
                context,
                timeSource.get() as Repository,
                sessionStore.get() as SessionStorage,
                analyticsSink.get() as AnalyticsSink,
                UserApi(config.get() as ApiClient, 0),
                PushTokenStore(logger.get() as DataStore<Preferences>),
            )
            27 -> ConnectivityMonitor(context)
            // verdictSink and pageSink are two separate PurchaseSyncer objects over the same
            // PurchaseReportSync.
            28 -> OrderStatusChecker(
                host = wallet.get() as BrowserLifecycle,
                scripts = scriptEngine.get() as ScriptLookup,
                session = timeSource.get() as SessionRepository,
                store = TaggedHolder(29, TaggedHolder.ORDER_ROUTES, null),
                verdictSink = PurchaseSyncer(localStoreSource.get() as PurchaseReportSync),
                pageSink = PurchaseSyncer(localStoreSource.get() as PurchaseReportSync),
                metrics = RepositoryView(timeSource.get() as Repository, 0),
                records = clipboard.get() as PageSync,
                analytics = analyticsSink.get() as AnalyticsSink,
                scope = settingsRepo.get() as CoroutineScope,
            )
            29 -> BrowserLifecycle(context)
            // Several arguments are passed without a cast, and the AppMetricaTracker at index 14
            // is passed twice, once uncast and once cast.
            30 -> AppSession(
                settingsRepo.get() as CoroutineScope,
                timeSource.get(),
                sessionStore.get(),
                pageLoader.get(),
                billingConnector,
                featureFlags.get(),
                searchService.get(),
                searchHistory.get(),
                reminderService.get(),
                orderStore.get() as NoticeBoard,
                searchHistory.get() as AppMetricaTracker,
            )
            // Builds its own AgentClient rather than reading updateChecker.
            31 -> ChatViewModel(
                api = AgentClient(config.get() as ApiClient),
                store = classifierFetcher,
                chats = faviconCache.get() as AssistantChatImporter,
                tabChats = preferences.get() as TabChatRepository,
                sessions = timeSource.get() as SessionRepository,
                recorder = assistantClientInfo,
                analytics = analyticsSink.get() as AnalyticsSink,
                logger = UserApi(config.get() as ApiClient, 0),
                applicationScope = settingsRepo.get() as CoroutineScope,
            )
            32 -> WebDiagnosticHost(context, wallet.get() as BrowserLifecycle, pageScripts.get() as AssetTextReader, settingsRepo.get() as CoroutineScope)
            33 -> AssetTextReader(context)
            // The navigator argument is a TabsStateHolder over the same TabStore passed as tabs.
            34 -> TabManager(
                context = context,
                tabs = tabs.get() as TabStore,
                linkRequests = requests.get() as Counter,
                pendingLinks = httpClient.get() as ChannelHolder,
                navigator = TabsStateHolder(tabs.get() as TabStore),
                observer = history.get() as ShoppingWebTracker,
                chrome = bookmarks.get() as OverlayManager,
                analytics = analyticsSink.get() as AnalyticsSink,
                cookies = recents.get() as EventPump,
                scheduler = androidx.lifecycle.u0_2(0),
            )
            35 -> TabStore(
                (navigator.get() as BrowserDatabase_Impl).tabs(),
                logger.get() as DataStore<Preferences>,
                viewers.get() as LegacyBrowserStateImporter,
                intents.get() as EventQueue,
            )
            36 -> BrowserDatabase_Impl.create(context)
            37 -> EventQueue(settingsRepo.get() as CoroutineScope)
            // Reads all three DAOs from the one browser database, alongside the browser_state.json
            // file.
            38 -> LegacyBrowserStateImporter(
                (navigator.get() as BrowserDatabase_Impl).tabs(),
                (navigator.get() as BrowserDatabase_Impl).bookmarks(),
                (navigator.get() as BrowserDatabase_Impl).searches(),
                logger.get() as DataStore<Preferences>,
                File(context.filesDir, "browser_state.json"),
            )
            39 -> Counter()
            40 -> ChannelHolder()
            // Gets two separate PurchaseSyncers and two separate TaskRepositoryHolders, each over
            // the same shared service.
            41 -> ShoppingWebTracker(
                scripts = scriptEngine.get() as ScriptLookup,
                primarySyncer = PurchaseSyncer(localStoreSource.get() as PurchaseReportSync),
                repositoryHolder = app.billing.RepositoryHolder(localStoreSource.get() as PurchaseReportSync),
                secondarySyncer = PurchaseSyncer(localStoreSource.get() as PurchaseReportSync),
                scriptBridge = ScriptBridge(scriptEngine.get() as ScriptLookup),
                repositoryView = RepositoryView(timeSource.get() as Repository, 0),
                shopState = ShopStateHolder(context, analyticsSink.get() as AnalyticsSink),
                trackerGate = TrackerGate(logger.get() as DataStore<Preferences>),
                firstTaskRepository = TaskRepositoryHolder(billingClient.get() as PurchaseSyncService),
                secondTaskRepository = TaskRepositoryHolder(billingClient.get() as PurchaseSyncService),
                settingsProvider = billingRepository,
                celebration = downloads.get() as EventBus,
                analytics = analyticsSink.get() as AnalyticsSink,
                scope = settingsRepo.get() as CoroutineScope,
            )
            42 -> TokenStore()
            43 -> EventBus()
            44 -> OverlayManager()
            45 -> EventPump(settingsRepo.get() as CoroutineScope)
            // Casts the BrowserDatabase_Impl from index 36 to RoomDatabase for the ServiceHolder.
            46 -> AssistantChatImporter(
                ServiceHolder(navigator.get() as RoomDatabase),
                resources.get() as FileStore,
                logger.get() as DataStore<Preferences>,
                settingsRepo.get() as CoroutineScope,
            )
            47 -> FileStore(File(context.filesDir, "browser_state.json"))
            48 -> TabChatRepository(logger.get() as DataStore<Preferences>, faviconCache.get() as AssistantChatImporter)
            49 -> NoticeBoard()
            50 -> NotificationDisplayer(context, analyticsSink.get() as analytics.AnalyticsSink)
            51 -> Navigator()
            52 -> SessionManager()
            // TabSyncer here and LegacySearchMigrator at 54 take the same importer and event queue
            // as TabStore.
            53 -> TabSyncer(
                (navigator.get() as BrowserDatabase_Impl).bookmarks(),
                viewers.get() as LegacyBrowserStateImporter,
                intents.get() as EventQueue,
            )
            54 -> LegacySearchMigrator(
                (navigator.get() as BrowserDatabase_Impl).searches(),
                viewers.get() as LegacyBrowserStateImporter,
                intents.get() as EventQueue,
            )
            55 -> TooltipRepository(logger.get() as DataStore<Preferences>)
            else -> throw AssertionError(id)
        }
    }
}
