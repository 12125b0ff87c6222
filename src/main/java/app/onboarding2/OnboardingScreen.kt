/*
 * Connects OnboardingViewModel to OnboardingContent: state flows down from uiStateFlow, and events
 * go back through onEvent.
 */
package app.onboarding2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun OnboardingScreen(
    viewModel: OnboardingViewModel = hiltViewModel(),
) {
    // Recomposes whenever uiStateFlow emits.
    val state by viewModel.uiStateFlow.collectAsState()

    OnboardingContent(
        state = state,
        onEvent = viewModel::onEvent,
    )
}
