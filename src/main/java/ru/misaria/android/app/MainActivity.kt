package ru.misaria.android.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsSink
import app.api.ApiFactory
import app.celebration.EventBus
import app.incoming.PushLink
import app.navigation.Navigator
import app.navigation.SessionManager
import app.notify.NotificationStatus
import app.sync.AppContainer
import app.sync.AppSync
import app.sync.FeatureFlagsRegistry
import app.sync.InjectionScope
import app.sync.MainActivityCallback
import app.sync.MainActivityInjector
import app.sync.MainContent
import app.sync.NoticeBoard
import app.sync.ScopeModule
import app.sync.ScopedViewModel
import app.util.ValueSupplier
import app.viewmodel.ViewModelFactory
import app.webview.OverlayManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.delay
import notifications.NotificationLogger
import notifications.NotificationPermission

/**
 * The launcher activity: its fields are set from the app container by [MainActivityInjector] when
 * the context becomes available (inside super.onCreate), and its content is [MainContent].
 */
class MainActivity : ComponentActivity(), GeneratedComponentManager<Any> {
    @JvmField var injected = false
    lateinit var linkRouter: Navigator
    lateinit var incomingLinks: SessionManager
    lateinit var appSync: AppSync
    lateinit var dataSync: NoticeBoard
    lateinit var webChromeClient: OverlayManager
    lateinit var chromeSettings: AnalyticsSink
    lateinit var navigationHelper: NotificationPermission
    lateinit var contentSource: ApiFactory
    lateinit var sessionStore: NotificationLogger
    lateinit var sessionPrefs: EventBus

    private var components: FeatureFlagsRegistry? = null

    init {
        addOnContextAvailableListener(MainActivityInjector(this))
    }

    // The names the content and the result callbacks read the injected objects under.
    val navigator: Navigator get() = linkRouter
    val notices: NoticeBoard get() = dataSync
    val analytics: AnalyticsSink get() = chromeSettings
    val celebration: EventBus get() = sessionPrefs
    val webChrome: OverlayManager get() = webChromeClient
    val markNotificationPermissionRequested: ApiFactory get() = contentSource

    /** Reports the answer to the notification prompt with the place it was asked from. */
    val logNotification: (NotificationStatus, String) -> Unit = { status, entryPoint -> sessionStore.logResult(status, entryPoint) }

    fun getNotificationPermission(): NotificationStatus = navigationHelper.currentStatus()

    /** The start-route ViewModel (ServiceFactory2 index 12), built by the Hilt-shaped factory below. */
    val viewModelDelegate = viewModels<ScopedViewModel>()
    val viewModel: ScopedViewModel get() = viewModelDelegate.value

    // The three activity results: notification permission, WebView file chooser, WebView permissions.
    @Suppress("UNCHECKED_CAST")
    val permissionRequest: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityCallback(this, 0) as ActivityResultCallback<Boolean>)

    @Suppress("UNCHECKED_CAST")
    val fileChooser: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 1) as ActivityResultCallback<androidx.activity.result.ActivityResult>)

    @Suppress("UNCHECKED_CAST")
    val webPermissionRequest: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), MainActivityCallback(this, 2) as ActivityResultCallback<Map<String, Boolean>>)

    /** The activity component: the container's objects plus the screens' ViewModel keys. */
    fun getComponentManager(): InjectionScope {
        components?.let { return it }
        val container = (application as ValueSupplier).get() as AppContainer
        return FeatureFlagsRegistry(container, ScopeModule(container)).also { components = it }
    }

    override fun generatedComponent(): Any = getComponentManager()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory.create(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webChromeClient.activity = this
        webChromeClient.mediaLauncher = fileChooser
        webChromeClient.permissionLauncher = webPermissionRequest
        if (savedInstanceState == null) postLink(intent)
        setContent {
            val notice = dataSync.flow.collectAsState()
            val start = viewModel.uiState.collectAsState()
            // Set by the navigation host once a screen may show the notification primer.
            val primerReady = remember { mutableStateOf<Any?>(false) }
            val primerVisible = remember { mutableStateOf(false) }
            LaunchedEffect(primerReady.value) {
                @Suppress("UNCHECKED_CAST")
                showNotificationPrimer(primerReady as State<Boolean>, primerVisible)
            }
            val content = remember { MainContent(this, start, primerReady, notice, primerVisible) }
            MaterialTheme { content() }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        postLink(intent)
    }

    /**
     * Shows the notification primer once a screen allows it ([isReady]) and the permission was
     * never asked: after a 1.5 s pause, and only if it is still not asked by then.
     */
    suspend fun showNotificationPrimer(isReady: State<Boolean>, primerVisible: MutableState<Boolean>) {
        if (!isReady.value) {
            primerVisible.value = false
            return
        }
        if (getNotificationPermission() != NotificationStatus.NOT_REQUESTED) {
            primerVisible.value = false
            return
        }
        // The permission is checked again after the pause, since it may have changed while
        // waiting.
        delay(1500L)
        // The primer is shown and tracked only once while it stays visible.
        if (getNotificationPermission() == NotificationStatus.NOT_REQUESTED && !primerVisible.value) {
            primerVisible.value = true
            analytics.trackEvent(AnalyticsEvent(AnalyticsEventType.NOTIFICATION_PRIMER_SHOWN, emptyMap()))
        }
    }

    /** The primer's confirm: asks for the notification permission. */
    fun dismissBanner() {
        permissionRequest.launch("android.permission.POST_NOTIFICATIONS")
    }

    // A notification tap carries the link in its extras; a view intent in its data.
    private fun postLink(intent: Intent?) {
        intent ?: return
        val fromNotification = intent.getStringExtra("link")
        val link = when {
            fromNotification != null -> PushLink(fromNotification, intent.getStringExtra("kind"), intent.getStringExtra("notification_channel"), true)
            intent.action == Intent.ACTION_VIEW && intent.dataString != null -> PushLink(intent.dataString!!, null, null, false)
            else -> return
        }
        incomingLinks.post(link)
    }

    companion object {
        /** Read (and not used further) by the browser state setters. */
        @JvmField var requestCode = 0
    }
}
