package app.prefs

import androidx.datastore.preferences.protobuf.p1_2
import app.dispatch2.h_2
import kotlinx.coroutines.flow.map

class OnboardingPreferences(val preferences: h_2) {
    /**
     * A missing key reads as false, so onboarding counts as not completed until the flag is
     * written.
     */
    val onboardingCompleted = ec.s0.i(preferences.data.map { it[ONBOARDING_COMPLETED_KEY] ?: false })

    companion object {
        @JvmField
        val ONBOARDING_COMPLETED_KEY = p1_2.j("onboarding_completed")
    }
}
