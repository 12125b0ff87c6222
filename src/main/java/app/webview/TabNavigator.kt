package app.webview

import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.browser3.LoadError
import app.browser3.ProgressState
import app.browser3.BankDialogMissing
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.net.URI
import java.util.LinkedHashSet

class TabNavigator(
    @JvmField val tabId: String,
    val context: Context,
    @JvmField val manager: app.webview.TabManager
) {
    val stateFlow = MutableStateFlow(ProgressState())
    val stateView: StateFlow<ProgressState> = stateFlow.asStateFlow()

    val currentUrl = MutableStateFlow<String?>(null)

    /** When the current load started (elapsed ms), until its report is taken. */
    val pendingReport = MutableStateFlow<Long?>(null)
    private var lastReported: Pair<String?, LoadError?>? = null

    /** The main-frame URL of this load and its HTTP status (200 when none was reported). */
    var lastFailure: Pair<String, Int>? = null

    /** The last bank-app prompt: its scheme and when it was shown (elapsed ms). */
    var lastAppPrompt: Pair<String, Long>? = null

    val handler = Handler(Looper.getMainLooper())
    /** Fires 500 ms into a load that has not yet shown anything: the page is marked as shown. */
    val timeoutRunnable = Runnable {
        if (pendingReport.value != null) stateFlow.update { it.copy(showing = true) }
    }

    /**
     * Called first on failure so the pending timeout cannot fire after the failure has been
     * handled.
     */
    fun clearPending() {
        pendingReport.value = null
        handler.removeCallbacks(timeoutRunnable)
    }

    /** The tab is closing: nothing scheduled for it may run any more. */
    fun stop() {
        clearPending()
        handler.removeCallbacksAndMessages(null)
    }

    fun resetState() {
        stateFlow.update { it.copy(showing = false) }
    }

    fun onLoadFailed(error: LoadError) {
        clearPending()
        // The reported url is whatever currentUrl held when the failure arrived; it may be null,
        // in which case no host is sent.
        val url = currentUrl.value
        val failure = Pair(url, error)
        // Report each url/error combination only once while the tab is attached
        if (lastReported != failure && manager.isTabAttached(tabId)) {
            lastReported = failure
            val properties = buildMap {
                put(
                    AnalyticsKey.REASON,
                    when (error) {
                        LoadError.Offline -> "offline"
                        LoadError.InvalidTarget -> "invalid_target"
                        else -> "other"
                    }
                )
                put(
                    AnalyticsKey.STAGE, if (error == LoadError.Crashed)
                        "process_terminated" else "navigation"
                )
                if (url != null) {
                    // An unparsable url or one without a host yields no HOST property rather than
                    // throwing out of the failure handler.
                    val host = runCatching { URI(url).host }.getOrNull()
                        ?.lowercase()
                    if (host != null) {
                        put(AnalyticsKey.HOST, host)
                    }
                }
            }
            trackEvent(AnalyticsEvent2.PAGE_LOAD_FAILED,
                properties)
        }
        // The failure is always published to the state, even when the analytics event was skipped
        // as a repeat or the tab is detached.
        stateFlow.update {
            it.copy(error = error, progress = 1f, errorType = error.message)
        }
    }

    fun trackEvent(
        event: AnalyticsEvent2,
        properties: Map<AnalyticsKey, Any>
    ) {
        manager.analytics.trackEvent(
            AnalyticsEvent(
                name = event,
                parameters = properties
            )
        )
    }

    fun schemeBucket(scheme: String): String = when (scheme.lowercase()) {
        "tel", "telprompt" -> "phone"
        "mailto" -> "mail"
        "sms" -> "sms"
        "market", "itms", "itms-apps", "itms-appss" -> "app_store"
        "maps" -> "maps"
        else -> if (scheme.lowercase() in BankAppChecker.MARKETPLACE_PACKAGES)
            "marketplace_app" else "other"
    }

    private fun bankSchemeKey(scheme: String): String {
        val key = scheme.lowercase()
        // Any scheme outside the known bank packages is grouped under "sbp".
        return if (key in BankAppChecker.BANK_PACKAGES) key else "sbp"
    }

    fun openExternalApp(bank: Boolean, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)

        val wrapper = manager.webViews[tabId]?.context ?: manager.context
        // Starting from a non-activity context requires a new task
        if (wrapper !is MutableContextWrapper || wrapper.baseContext !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Any throwable from startActivity, not only a missing handler, is treated as "no app
        // installed".
        try {
            wrapper.startActivity(intent)
        } catch (_: Throwable) {
            // A failed bank redirect stops the page's stage instead of showing a message, so the
            // bank flow can react to it.
            if (bank) {
                val scheme = uri.scheme ?: ""
                trackEvent(
                    AnalyticsEvent2.BANK_APP_REDIRECT_FINISHED,
                    mapOf(
                        AnalyticsKey.BANK to bankSchemeKey(scheme),
                        AnalyticsKey.OUTCOME to "not_installed"
                    )
                )
                stateFlow.update {
                    it.copy(pendingDialog = BankDialogMissing)
                }
            } else {
                manager.channel.trySend("Подходящее приложение не установлено")
            }
            // Returning here keeps a failed launch from also being reported as opened.
            return
        }
        val scheme = uri.scheme ?: ""
        if (bank) {
            trackEvent(
                AnalyticsEvent2.BANK_APP_REDIRECT_FINISHED,
                mapOf(
                    AnalyticsKey.BANK to bankSchemeKey(scheme),
                    AnalyticsKey.OUTCOME to "opened"
                )
            )
        } else {
            trackEvent(
                AnalyticsEvent2.EXTERNAL_APP_REDIRECT_FINISHED,
                mapOf(
                    AnalyticsKey.OUTCOME to "opened",
                    AnalyticsKey.SCHEME_BUCKET to schemeBucket(scheme)
                )
            )
        }
    }


    /**
     * A frame of the page called window.open and got null (the link script keeps popups out of
     * frames): "window_open_dropped:<host>:<target>" goes to the log, so broken shop flows can be
     * told apart.
     */
    fun reportDroppedWindowOpen(event: String) {
        Log.i("TabNavigator", event)
    }

    companion object {
        val openTabs = LinkedHashSet<String>()
    }

    private val pendingRequests = LinkedHashSet<String>()

    /**
     * Runs 10 s after an HTTP error on the main frame: the failure is reported unless the page
     * answered successfully since; [openTabs] keeps each host to one report.
     */
    fun scheduleReload(url: String, host: String, status: Int) {
        HttpFailureReport(this, url, host, status).run()
    }

}
