package app.dispatch2

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * The app's preferences store as the browser page's bonus settings (ServiceFactory2 index 3 wraps
 * it in an ApiFactory for CashbackViewModel.bonusSettings).
 */
class DispatchHolder(val preferences: DataStore<Preferences>)
