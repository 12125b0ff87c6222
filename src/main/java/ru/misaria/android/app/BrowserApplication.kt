/*
 * Builds one dependency container, copies the startup objects out of it into fields, then starts
 * them in a fixed order inside onCreate. The tracking sinks are set up first, the experiments
 * after appMetrica, then the notification channels, and appSync last. The same container is
 * returned by get and by generatedComponent. The reminder worker factory built during injection is
 * the one that workManagerConfiguration hands to WorkManager.
 */
package ru.misaria.android.app

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.work.Configuration
import androidx.datastore.preferences.core.Preferences
import analytics.AppMetricaTracker
import analytics.MyTrackerSink
import analytics.PostHogSink
import analytics.UserProfileIdSetter
import app.cashback3.PurchaseSyncService
import app.util.ValueSupplier
import app.data.Repository
import app.lambdas.SessionStore as DeeplinkRouter
import app.notifications.NotificationDisplayer
import notifications.NotificationPermission
import app.notifications.ReminderScheduleStore
import app.notifications.ReminderWorkerFactory
import app.notifications.VarioqubExperiments
import rewards.ConfigHolder
import app.purchase.CoreModule
import app.sync.AppContainer
import app.sync.AppSync
import dagger.hilt.internal.GeneratedComponentManager

class BrowserApplication : Application(),
    ValueSupplier,
    GeneratedComponentManager<Any>,
    Configuration.Provider {

    /**
     * Created on first access, whether that comes from injectDependencies, get or
     * generatedComponent, so every caller gets the same container.
     */
    private val component by lazy { AppContainer(CoreModule(this)) }
    lateinit var appSync: AppSync
    lateinit var appMetrica: AppMetricaTracker
    lateinit var postHog: PostHogSink
    lateinit var myTracker: MyTrackerSink
    lateinit var experiments: VarioqubExperiments
    lateinit var notificationDisplayer: NotificationDisplayer
    lateinit var deeplinkRouter: DeeplinkRouter
    lateinit var pushHandler: ReminderWorkerFactory
    /**
     * Guards injectDependencies, so a second call keeps the existing fields instead of fetching
     * new objects from the container.
     */
    var initialized = false
    override fun onCreate() {
        // Runs before super.onCreate and before any field below is used, because reading a
        // lateinit field before it is assigned throws UninitializedPropertyAccessException.
        injectDependencies()
        super.onCreate()
        myTracker.initialize(this)
        postHog.setup(this)
        appMetrica.setup(this)
        // Varioqub reports its experiments through AppMetrica, so it is set up after it.
        experiments.initialize()
        appMetrica.userIdGate.addListener(UserProfileIdSetter)

        // Каналы уведомлений регистрируем сразу на старте процесса.
        notificationDisplayer.createChannels()

        appSync.syncNotificationPermission()
        appSync.setup()
    }

    private fun injectDependencies() {
        if (initialized) return
        initialized = true

        val component = component as AppContainer

        appSync = component.startup.get() as AppSync
        appMetrica = component.searchHistory.get() as AppMetricaTracker
        postHog = component.searchService.get() as PostHogSink
        myTracker = component.featureFlags.get() as MyTrackerSink
        experiments = component.reminderService.get() as VarioqubExperiments
        notificationDisplayer = component.menus.get() as NotificationDisplayer
        deeplinkRouter = component.uploader.get() as DeeplinkRouter
        // Built by hand from several container entries rather than fetched as one object, and it
        // must be assigned before workManagerConfiguration is read.
        pushHandler = ReminderWorkerFactory(
            ReminderScheduleStore(component.logger.get() as DataStore<Preferences>),
            component.timeSource.get() as Repository,
            ConfigHolder(component.billingClient.get() as PurchaseSyncService),
            component.billingConnector,
            component.billingRepository,
            NotificationPermission(component.host.context),
            component.menus.get() as NotificationDisplayer
        )
    }

    /** WorkManager starts on demand with this configuration, so reminder workers get their dependencies. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(pushHandler).build()

    /**
     * Returns the lazily built container, creating it on this call if nothing has touched it yet.
     */
    override fun get(): Any {
        return component
    }

    /** The container, for the Hilt entry points that the composables look up (TabManagerEntryPoint). */
    override fun generatedComponent(): Any = component
}
