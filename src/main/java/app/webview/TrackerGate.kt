package app.webview

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/** The shopping tracker's switch, kept in the app's preferences. */
class TrackerGate(val preferences: DataStore<Preferences>)
