@file:JvmName("OnboardingCompletion")

package app.onboarding2

import androidx.datastore.preferences.core.edit
import androidx.lifecycle.viewModelScope
import app.prefs.OnboardingPreferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Stores that onboarding is done, then leaves it for the start screen. */
suspend fun complete(viewModel: OnboardingViewModel) {
    viewModel.libraryRepo.preferences.edit { it[OnboardingPreferences.ONBOARDING_COMPLETED_KEY] = true }
    // Navigation waits until the flag is written, so the start screen already reads it as done.
    viewModel.settings.popToStart()
}

fun launchCompletion(viewModel: OnboardingViewModel): Job = viewModel.viewModelScope.launch { complete(viewModel) }
