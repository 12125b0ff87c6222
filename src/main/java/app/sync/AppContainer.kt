package app.sync

import app.assistant2.AgentClient
import app.assistant2.AssistantClientInfo
import analytics.AppMetricaTracker
import analytics.BrimeLioSink
import analytics.MyTrackerSink
import analytics.SafeTrackerFanout
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import app.app.webview.EventPump
import app.app.webview.OverlayManager
import app.browser.BrowserComponent
import app.browser.data.ChannelHolder
import app.browser.data.Counter
import app.cache.ResourceFactory
import app.celebration.EventBus
import app.di.ProviderSwitch
import app.network.SessionCookieJar
import app.notifications.NotificationDisplayer
import app.purchase.PurchaseFlowRepository
import app.webview.BrowserLifecycle
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import app.cashback3.PurchaseSyncService
import app.data.Repository
import app.lambdas.ComposerGroupHelper
import app.lambdas.SessionStore
import app.library.MultiRoleHolder
import app.navigation.NavigationController
import app.navigation.Navigator
import app.network.ApiClient
import app.network.SessionStorage
import app.notifications.ReminderEntryPoint
import app.products.ProductStore
import app.purchase.CoreModule
import app.repo.RepositoryView
import app.scripts.ScriptLookup
import app.viewmodel.AppEntryPoint
import state.SourceSubmitter
import app.tokens.TokenStore
import app.webview.AssetTextReader
import app.webview.TabManager
import app.webview.WebDiagnosticHost
import rewards.SettingsProvider
import rewards.TaskRefresher

/**
 * Providers are indexed by integer; each val below is bound to one index in ComposerGroupHelper,
 * and indexes are not in declaration order.
 */
class AppContainer(
    val host: CoreModule
) : dagger.hilt.components.SingletonComponent,
    dagger.hilt.internal.GeneratedComponent,
    ProviderSwitch,
    AppEntryPoint,
    BrowserComponent,
    ReminderEntryPoint {

    /**
     * Holds a reference to this container under a separate name.
     */
    private val self: AppContainer = this

    val settingsRepo = ComposerGroupHelper.provider(this, 1)

    val cookieJar = ComposerGroupHelper.provider(this, 3)

    val rawPages = ComposerGroupHelper.provider(this, 4)

    val scriptEngine = ComposerGroupHelper.provider(this, 2)

    val networkClient = ComposerGroupHelper.provider(this, 8)

    val sessionStore = ComposerGroupHelper.provider(this, 10)

    val sessionCache = ComposerGroupHelper.provider(this, 9)

    val sessionFactory = ComposerGroupHelper.provider(this, 11)

    val config = ComposerGroupHelper.provider(this, 7)

    val logger = ComposerGroupHelper.provider(this, 12)

    val searchHistory = ComposerGroupHelper.provider(this, 14)

    val searchService = ComposerGroupHelper.provider(this, 15)

    val featureFlags = ComposerGroupHelper.provider(this, 16)

    val analyticsSink = ComposerGroupHelper.provider(this, 13)

    val pageLoader = ComposerGroupHelper.provider(this, 17)

    val timeSource = ComposerGroupHelper.provider(this, 6)

    val trackers = ComposerGroupHelper.provider(this, 19)

    val clipboard = ComposerGroupHelper.provider(this, 18)

    val downloader = ComposerGroupHelper.provider(this, 20)

    val billingClient = ComposerGroupHelper.provider(this, 21)

    val cookieStore = ComposerGroupHelper.provider(this, 22)

    val localStoreSource = ComposerGroupHelper.provider(this, 5)

    val reminderService = ComposerGroupHelper.provider(this, 23)

    val notifier = ComposerGroupHelper.provider(this, 24)

    val uploader = ComposerGroupHelper.provider(this, 25)

    val exporter = ComposerGroupHelper.provider(this, 26)

    val importer = ComposerGroupHelper.provider(this, 27)

    val wallet = ComposerGroupHelper.provider(this, 29)

    val mediaCache = ComposerGroupHelper.provider(this, 28)

    val pageScripts = ComposerGroupHelper.provider(this, 33)

    val pool = ComposerGroupHelper.provider(this, 32)

    val navigator = ComposerGroupHelper.provider(this, 36)

    val intents = ComposerGroupHelper.provider(this, 37)

    val viewers = ComposerGroupHelper.provider(this, 38)

    val tabs = ComposerGroupHelper.provider(this, 35)

    val requests = ComposerGroupHelper.provider(this, 39)

    val httpClient = ComposerGroupHelper.provider(this, 40)

    val tokens = ComposerGroupHelper.provider(this, 42)

    val downloads = ComposerGroupHelper.provider(this, 43)

    val history = ComposerGroupHelper.provider(this, 41)

    val bookmarks = ComposerGroupHelper.provider(this, 44)

    val recents = ComposerGroupHelper.provider(this, 45)

    val pages = ComposerGroupHelper.provider(this, 34)

    val resources = ComposerGroupHelper.provider(this, 47)

    val faviconCache = ComposerGroupHelper.provider(this, 46)

    val preferences = ComposerGroupHelper.provider(this, 48)

    val scrollState = ComposerGroupHelper.provider(this, 31)

    val orderStore = ComposerGroupHelper.provider(this, 49)

    val accountSyncSource = ComposerGroupHelper.provider(this, 30)

    val startup = ComposerGroupHelper.provider(this, 0)

    val menus = ComposerGroupHelper.provider(this, 50)

    val userStore = ComposerGroupHelper.provider(this, 51)

    val locale = ComposerGroupHelper.provider(this, 52)

    val themes = ComposerGroupHelper.provider(this, 53)

    val searches = ComposerGroupHelper.provider(this, 54)
    /**
     * Every index from 0 through 55 appears exactly once; adding a provider means picking an
     * unused index.
     */
    val shortcuts = ComposerGroupHelper.provider(this, 55)

    /**
     * These getters build a new object on every access, so callers do not share instances through
     * them.
     */
    val updateChecker: AgentClient
        get() = AgentClient(config.get() as ApiClient, 0)

    val assistantClientInfo: AssistantClientInfo
        get() = AssistantClientInfo(
            deviceId = (sessionStore.get() as SessionStorage).installationId,
        )

    /**
     * sourceSubmitter and assistantClient are built from the same three providers, but produce
     * different types.
     */
    val sourceSubmitter: NavigationController
        get() = NavigationController(
            accountSync = userStore.get() as Navigator,
            hostResolver = accountSyncSource.get() as AppSession,
            retryPolicy = retryPolicy,
        )

    val assistantClient: SessionStore
        get() = SessionStore(
            accountSync = userStore.get() as Navigator,
            hostResolver = accountSyncSource.get() as AppSession,
            retryPolicy = retryPolicy,
        )

    val classifierFetcher: ProductStore
        get() = ProductStore(
            pool = pool.get() as WebDiagnosticHost,
            pages = pages.get() as TabManager,
            scripts = scriptEngine.get() as ScriptLookup,
            pageScripts = pageScripts.get() as AssetTextReader,
        )

    /**
     * Reads retryPolicy, which itself builds a new SourceSubmitter each time.
     */
    val orderRepository: SessionStore
        get() = SessionStore(
            retryPolicy = retryPolicy,
            dataStore = orderStore.get() as NoticeBoard,
            sessionStore = userStore.get() as Navigator,
        )

    /**
     * The provider results are cast to concrete types; a provider returning another type fails
     * here with ClassCastException at access time.
     */
    val cleanupScheduler: MultiRoleHolder
        get() = MultiRoleHolder(
            25,
            SessionStore(
                client = config.get() as ApiClient,
                repository = timeSource.get() as Repository,
                sessionStore = tokens.get() as TokenStore,
            ),
        )

    val sessionStatus: RepositoryView
        get() = RepositoryView(
            dataStore = timeSource.get() as Repository,
            1,
        )

    val billingRepository: SettingsProvider
        get() = SettingsProvider(
            connector = billingClient.get() as PurchaseSyncService,
        )

    val billingConnector: TaskRefresher
        get() = TaskRefresher(
            connector = billingClient.get() as PurchaseSyncService,
        )

    /**
     * Wraps the httpClient provider; every dependent getter above receives its own fresh instance.
     */
    val retryPolicy: SourceSubmitter
        get() = SourceSubmitter(cache = httpClient.get() as ChannelHolder, 2)

    /** Builds object [id] of the table above; each provider asks once and caches the result. */
    override fun create(id: Int): Any {
        val context: Context = host.context
        return when (id) {
            1 -> CoroutineScope(SupervisorJob() + Dispatchers.Default)
            7 -> ApiClient(
                deviceInfo = networkClient.get() as app.device.DeviceInfo,
                endpoint = sessionCache.get() as SessionCookieJar,
                httpClient = sessionFactory.get() as OkHttpClient,
            )
            9 -> SessionCookieJar(sessionStore.get() as SessionStorage)
            10 -> SessionStorage(context)
            11 -> OkHttpClient()
            12 -> PreferenceDataStoreFactory.create(
                scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
                produceFile = { ResourceFactory(5, context).invoke() as File },
            )
            13 -> SafeTrackerFanout(
                searchHistory.get() as AppMetricaTracker,
                searchService.get() as BrimeLioSink,
                featureFlags.get() as MyTrackerSink,
            )
            15 -> BrimeLioSink(context, searchHistory.get() as AppMetricaTracker, sessionStore.get() as SessionStorage)
            16 -> MyTrackerSink(context)
            @Suppress("UNCHECKED_CAST")
            17 -> PurchaseFlowRepository(logger.get() as DataStore<Preferences>)
            29 -> BrowserLifecycle(context)
            33 -> AssetTextReader(context)
            39 -> Counter()
            40 -> ChannelHolder()
            43 -> EventBus()
            44 -> OverlayManager()
            45 -> EventPump(settingsRepo.get() as CoroutineScope)
            49 -> NoticeBoard()
            50 -> NotificationDisplayer(context, analyticsSink.get() as analytics.AnalyticsSink)
            51 -> Navigator()
            else -> throw AssertionError(id)
        }
    }
}
