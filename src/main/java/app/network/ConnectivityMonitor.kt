package app.network

import android.content.Context

/** The device's network access, held by the app's start (AppContainer provider 27, AppSync). */
class ConnectivityMonitor(private val context: Context)
