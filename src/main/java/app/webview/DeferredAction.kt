package app.webview

import analytics.EventType
import analytics.MetricaReporter
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.webkit.GeolocationPermissions
import androidx.collection.ScatterSet
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.posthog.internal.replay.PostHogSessionReplayHandler
import compat.ApiCompat
import connectivity.NetworkStateCallback
import constraints.ConstraintController
import constraints.ConstraintListener
import constrainttracking.TrackerTags
import dialogs.DialogState
import dismiss.DismissTask
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile
import java.time.Instant
import java.time.ZoneId
import java.util.Arrays
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lazylayout.RangeKeyIndexMap
import lazylist.ItemProvider
import lazylist.ListContent
import lazylist.ListState
import marketplace.MarketplaceShop
import nav.BackStackEntry
import navigation.SheetNavigator
import netconstraint.ConstraintTags
import netconstraint.NetworkListener
import netconstraint.SharedNetworkCallback
import options.OptionItem
import options.SelectedItem
import patterns.TextPattern
import replay.ReplayIntegration
import screen.ClockChanged
import screen.CloseEvent
import screen.RefreshEvent
import screen.ScreenState
import screen.ScreenViewModel
import sheet.BottomSheetState
import sheet.DismissState
import sheet.SheetChangeFilter
import sheet.SheetExpandTask
import sheet.SheetPosition
import shopactions.OpenShopAction
import snapshot.ReadRecorder
import streaming.StreamCall
import tracking.AnalyticsClient
import tracking.AnalyticsConfig
import tracking.SessionState
import trackingandroid.AndroidAnalyticsConfig
import transport.StreamResponse
import util.LogUtils
import worklog.WorkLogger

// Runs one of several small actions, chosen by [kind], on the two captured values.
class DeferredAction(val kind: Int, val first: Any?, val second: Any?) : () -> Any? {

  constructor(text: String, first: Any?, kind: Int) : this(kind, first, text)

  @Suppress("UNCHECKED_CAST")
  override fun invoke(): Any? {
    return when (kind) {
      0 -> {
        (first as GeolocationPermissions.Callback).invoke(second as String, false, false)
        Unit
      }
      1 -> {
        val consentManager = first as ConsentManager
        consentManager.accept(second as String)
        Unit
      }
      2 -> {
        val state = first as ScreenState
        val onEvent = second as (Any?) -> Any?
        if (!state.isDismissed) {
          onEvent(CloseEvent)
        }
        Unit
      }
      3 -> {
        val viewModel = first as ScreenViewModel
        val started = second as MutableState<Boolean>
        viewModel.onEvent(ClockChanged(Instant.now(), ZoneId.systemDefault()))
        if (started.value) {
          viewModel.onEvent(RefreshEvent)
        }
        started.value = true
        Unit
      }
      4 -> {
        val visible = first as MutableState<Boolean>
        val offset = second as MutableFloatState
        visible.value = false
        offset.floatValue = 0.0f
        Unit
      }
      5 -> {
        val accountId = second as String
        val reporter = first as MetricaReporter
        val builder = UserProfile.newBuilder()
        builder.apply(Attribute.customString("account_type").withValue(accountId))
        builder.apply(Attribute.customString("device_id").withValue(reporter.deviceInfo.deviceId))
        builder.apply(Attribute.customString("build_channel").withValue("release"))
        val profile = builder.build()
        AppMetrica.reportUserProfile(profile)
        AppMetrica.putAppEnvironmentValue("account_type", accountId)
        AppMetrica.putErrorEnvironmentValue("account_type", accountId)
        Unit
      }
      6 -> {
        val event = first as EventType
        val reason = second as String
        AppMetrica.reportError(event.key, reason)
        Unit
      }
      7 -> {
        val shop = first as MarketplaceShop?
        val onAction = second as (Any?) -> Any?
        if (shop != null) {
          onAction(OpenShopAction(shop))
        }
        Unit
      }
      8 -> {
        val sheetState = first as BottomSheetState
        val scope = second as CoroutineScope
        if (sheetState.dragState.confirmChange(SheetPosition.PartiallyExpanded)) {
          scope.launch(block = SheetExpandTask(sheetState, null, 7))
        }
        true
      }
      9 -> {
        val listener = first as NetworkListener
        val cm = second as ConnectivityManager
        synchronized(SharedNetworkCallback.lock) {
          val listeners = SharedNetworkCallback.listeners
          listeners.remove(listener)
          if (listeners.isEmpty()) {
            WorkLogger.get()
              .debug(ConstraintTags.TAG, "NetworkRequestConstraintController unregister shared callback")
            cm.unregisterNetworkCallback(SharedNetworkCallback)
            SharedNetworkCallback.lastResult = null
            SharedNetworkCallback.lastCapabilities = null
            SharedNetworkCallback.isRegistered = false
          }
        }
        Unit
      }
      10 -> {
        val config: AnalyticsConfig = first as AndroidAnalyticsConfig
        val client = second as AnalyticsClient
        SessionState.update(config)
        try {
          val handler: PostHogSessionReplayHandler? = client.sessionReplayHandler
          handler?.onSessionIdChanged()
        } catch (e: Throwable) {
          LogUtils.logFailure("onSessionIdChanged listener failed: ", e, '.', config.logger)
        }
        Unit
      }
      11 -> {
        (first as MutableState<String>).value = second as String
        Unit
      }
      12 -> {
        val scope = first as CoroutineScope
        val dismissState = second as DismissState
        scope.launch(block = DismissTask(dismissState, null, 0))
        true
      }
      13 -> {
        val controller = first as ConstraintController
        val listener = second as ConstraintListener
        val tracker = controller.tracker
        synchronized(tracker.lock) {
          if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) {
            WorkLogger.get().debug(TrackerTags.TAG, tracker.javaClass.simpleName + ": unregistering receiver")
            tracker.appContext.unregisterReceiver(tracker.receiver)
          }
        }
        Unit
      }
      14 -> {
        val context = first as Context
        val config: AnalyticsConfig = second as AndroidAnalyticsConfig
        try {
          if (Build.VERSION.SDK_INT >= 33) {
            context.packageManager.getPackageInfo(context.packageName, ApiCompat.packageInfoFlags())
          } else {
            context.packageManager.getPackageInfo(context.packageName, 0)
          }
        } catch (e: Throwable) {
          LogUtils.logFailure("Error getting package info: ", e, '.', config.logger)
          null
        }
      }
      15 -> {
        (first as (Any?) -> Any?).invoke((second as OptionItem).value)
        Unit
      }
      16 -> {
        val dialogState = first as DialogState
        val action = second as () -> Any?
        if (!dialogState.isBusy) {
          action()
        }
        Unit
      }
      17 -> {
        val selected = first as SelectedItem
        (second as MutableState<Any?>).value = selected
        Unit
      }
      18 -> {
        val integration = first as ReplayIntegration
        val view = second as View
        val buffer = integration.scanState
        try {
          val counts = buffer.counts
          Arrays.fill(counts, 0, counts.size, 0)
          buffer.size = 0
          buffer.found = false
          integration.detectCompose(view, buffer)
        } catch (e: Throwable) {
          LogUtils.logFailure("Session Replay Compose view detection failed: ", e, '.', integration.config.logger)
          null
        }
      }
      19 -> (first as TextPattern).matchIn(second as CharSequence)
      20 -> {
        val positionalThreshold = first as () -> Any?
        val velocityThreshold = second as () -> Any?
        BottomSheetState(true, positionalThreshold, velocityThreshold, SheetPosition.Hidden, SheetChangeFilter(1))
      }
      21 -> {
        val navigator = first as SheetNavigator
        val entry = second as BackStackEntry
        navigator.state().pop(entry, false)
        Unit
      }
      22 -> {
        val contentState = first as State<ListContent>
        val listState = second as ListState
        val content = contentState.value
        val range = listState.scrollPosition.nearestRange.value
        ItemProvider(listState, content, RangeKeyIndexMap(range, content))
      }
      23 -> {
        val elements = first as ScatterSet<Any?>
        val recorder = second as ReadRecorder
        elements.forEach { recorder.recordRead(it) }
        Unit
      }
      24 -> {
        (first as ConnectivityManager).unregisterNetworkCallback(second as NetworkStateCallback)
        Unit
      }
      else -> {
        val call = first as StreamCall
        val pending = second as AtomicReference<StreamResponse?>
        call.cancel()
        pending.getAndSet(null)?.close()
        Unit
      }
    }
  }
}
