/*
 * Fills in a caller's config with Android defaults, then registers the integrations that run on
 * the device. It replaces a no-op logger and builds network wiring when none is given. It derives
 * on-disk queue paths from the app's private and cache directories, and sets the shared date
 * provider on API 33 and later. It also settles the wrapper name and release identifier. One
 * lazily loaded PackageInfo is shared by the release-identifier fallback and by the package-info
 * and context integrations, so the package manager is queried at most once.
 */
package com.posthog.android

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import common.RandomSource
import configuration.ConfigIntegration
import core.DateProvider
import core.DefaultDateProvider
import core.LazyInit
import app.ui2.NoOpLogger
import core.SdkState
import integrations.ConsoleLogger
import integrations.ContextIntegration
import integrations.DateProviderImpl
import integrations.LifecycleIntegration
import integrations.NetworkPropertiesAction
import integrations.NetworkPropertiesProvider
import integrations.PackageInfoIntegration
import integrations.ReceiverAction
import integrations.SessionReplayIntegration
import integrations.StorageProvider
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.util.Properties
import jobs.JobAction
import network.ActiveNetworkCallback
import network.NetworkIsOnlineCallback
import network.NetworkWiring
import timing.DateProviderHolder

object PostHogAndroid {
  /**
   * A shared monitor object, exposed to Java callers as a plain static field.
   */
  @JvmField
  val LOCK = Any()

  @JvmStatic
  fun initialize(
    context: Context,
    config: PostHogAndroidConfig
  ) {
    // A no-op logger is swapped for a console logger so the release-identifier messages logged
    // later in this method are visible.
    if (config.logger is NoOpLogger) {
      config.logger = ConsoleLogger()
    }

    // Any failure from the package manager yields null, so every consumer of packageInfoProvider
    // must handle a missing PackageInfo.
    val packageInfoHolder = lazy {
      var packageInfo: PackageInfo? = null
      try {
        packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
      } catch (_: Throwable) {
        // ignored
      }
      packageInfo
    }
    val packageInfoProvider = { packageInfoHolder.value }

    val packageName = context.packageName ?: ""
    // Adds the host app's package to the filters unless it is empty or a system "android."
    // package: "com.example.app" is added, "android.foo" is not.
    if (packageName.isNotEmpty() && !packageName.startsWith("android.")) {
      config.packageFilters.packages.add(packageName)
    }

    // The callbacks are lazy and receive the wiring itself, so they are built only on first use,
    // after every wiring field above has been set.
    if (config.networkWiring == null) {
      val networkPropertiesProvider = config.networkProperties
        ?: NetworkPropertiesProvider(context)

      if (config.networkProperties == null) {
        config.networkProperties = networkPropertiesProvider
      }

      val wiring = NetworkWiring()
      wiring.context = context
      wiring.config = config
      wiring.packageInfoProvider = packageInfoProvider
      wiring.networkPropertiesProvider = networkPropertiesProvider::getNetworkProperties
      wiring.isNetworkOnlineCallback = lazy {
        NetworkIsOnlineCallback(wiring)
      }
      wiring.activeNetworkCallback = lazy {
        ActiveNetworkCallback(wiring)
      }

      config.networkWiring = wiring
      // The registered action gets the same provider instance the wiring reads from.
      config.register(NetworkPropertiesAction(networkPropertiesProvider))
    } else if (config.networkProperties == null) {
      // Ensure networkProperties is never null even when networkWiring is provided
      config.networkProperties = NetworkPropertiesProvider(context)
    }

    // The cache directory is looked up only if one of the queue paths below is missing.
    val cacheDirectory = lazy { context.cacheDir }
    if (config.diskQueueDir == null) {
      // Context.getDir prefixes the name with "app_" and creates the directory if needed.
      config.diskQueueDir = context.getDir("app_posthog-disk-queue", Context.MODE_PRIVATE).absolutePath
    }
    if (config.diskQueuePath == null) {
      config.diskQueuePath = File(cacheDirectory.value, "posthog-disk-queue").absolutePath
    }

    if (config.replayQueuePath == null) {
      config.replayQueuePath = File(cacheDirectory.value, "posthog-disk-replay-queue").absolutePath
    }

    if (config.logsQueuePath == null) {
      config.logsQueuePath = File(cacheDirectory.value, "posthog-disk-logs-queue").absolutePath
    }

    if (config.storage == null) {
      config.storage = StorageProvider(context, config)
    }

    // Below API 33 the config's date provider and both global holders are left untouched; from 33
    // on, a custom provider is published as is, and the default is replaced by DateProviderImpl.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      val dateProvider: DateProvider = config.dateProvider
      if (dateProvider !is DefaultDateProvider) {
        // Preserve a custom provider
        DateProviderHolder.dateProvider = dateProvider
        SdkState.dateProvider = config.dateProvider
      } else {
        val provider = DateProviderImpl()
        config.dateProvider = provider
        DateProviderHolder.dateProvider = provider
        SdkState.dateProvider = provider
      }
    }

    // Only these three wrapper names survive; any other value, null included, is overwritten with
    // the Android name and version.
    if (config.wrapperName != "posthog-flutter" &&
      config.wrapperName != "posthog-react-native" &&
      config.wrapperName != "posthog-kmp"
    ) {
      config.wrapperName = "posthog-android"
      config.wrapperVersion = "3.72.3"
    }

    // Read after the wrapper name has been settled, so it is true only for the react-native
    // wrapper.
    SdkState.isReactNative =
      config.wrapperName == "posthog-react-native"

    SdkState.isConfigured = true

    if (config.releaseIdentifier.isNullOrEmpty()) {
      // Returns zero or one Properties object; a missing asset is silent, while any other read or
      // parse error is logged.
      fun readInternalAppMetadata(context: Context): List<Properties> {
        try {
          return BufferedInputStream(context.assets.open("posthog-meta.properties")).use { stream ->
            listOf(
              Properties()
                .apply { load(stream) }
            )
          }
        } catch (_: FileNotFoundException) {
          // Silently return if file doesn't exist
          return listOf()
        } catch (e: Throwable) {
          // Catch and log any other errors
          config.logger.log("Failed reading the meta properties: $e.")
          return listOf()
        }
      }

      // The fold keeps the first non-empty mapid; with at most one element, this is that file's
      // property or null.
      val metaReleaseIdentifier =
        readInternalAppMetadata(context)
          .fold(null as? String?) { acc, item ->
            acc.takeUnless { it.isNullOrEmpty() } ?: item.getProperty("io.posthog.proguard.mapid")
          }

      if (!metaReleaseIdentifier.isNullOrEmpty()) {
        config.logger
          .log("releaseIdentifier found: $metaReleaseIdentifier")
        config.releaseIdentifier = metaReleaseIdentifier
      } else {
        // fallback: package@version+versionCode
        val packageInfo = packageInfoHolder.value
        val appVersion = packageInfo?.versionName ?: ""
        val appBuild = (packageInfo?.longVersionCode ?: 0L).toString()

        val fallback = "$packageName@$appVersion+$appBuild"
        config.logger
          .log("releaseIdentifier not found, using fallback: $fallback")
        config.releaseIdentifier = fallback
      }
    }

    config.lazyInit = LazyInit(
      config,
      1
    )

    // One instance is shared by JobAction and ContextIntegration.
    val random = RandomSource(8)

    config.register(
      JobAction(context, config, random)
    )

    config.register(ReceiverAction(config))

    config.register(ConfigIntegration(config))

    // App lifecycle
    if (context is Application) {
      // Lifecycle callbacks need an Application context, and are registered only if at least one
      // of the three capture flags is on.
      if (config.captureApplicationLifecycle || config.captureScreens || config.captureLifecycleEvents) {
        config.register(
          LifecycleIntegration(
            context,
            config
          )
        )
      }
    }

    config.register(PackageInfoIntegration(context, config, packageInfoProvider))

    config.register(ContextIntegration(context, config, random, packageInfoProvider))
    // Session Replay
    if (config.sessionReplay) {
      config.register(SessionReplayIntegration(config))
    }
  }

}
