/*
 * Function value setting the given string as AppMetrica's user profile ID.
 */
package analytics

import io.appmetrica.analytics.AppMetrica

val UserProfileIdSetter: (String) -> Unit = { userId -> AppMetrica.setUserProfileID(userId) }
