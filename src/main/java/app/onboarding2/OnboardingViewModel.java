/*
 * Turns onboarding events into analytics calls and a one-time finish. PageViewed events log a step
 * view through router.track. StepFinished flips uiState to finishing, logs the exit step and skip
 * flag, and hands off to OnboardingCompletion. Any other event type is ignored.
 */
package app.onboarding2;

import androidx.lifecycle.ViewModel;

import analytics.AnalyticsEvent;
import analytics.AnalyticsEventType;
import analytics.AnalyticsKey;
import app.core.ScrollerPosition;
import app.navigation.Navigator;
import app.prefs.OnboardingPreferences;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import java.util.List;

public final class OnboardingViewModel extends ViewModel {
    /**
     * Index i gives the STEP_NAME sent for page i, so valid pages are 0 to 2.
     */
    public static final List pageNames = CollectionsKt.listOf(new String[]{"cashback", "ai", "earn"});

    public final OnboardingPreferences libraryRepo;
    public final Navigator settings;
    public final ScrollerPosition router;
    /**
     * Starts not finishing; only onEvent sets it to true, and nothing shown sets it back.
     */
    public final MutableStateFlow<OnboardingUiState> uiState = StateFlowKt.MutableStateFlow(new OnboardingUiState(false));
    /**
     * Read-only view handed to the UI so that only this class writes the state.
     */
    public final StateFlow<OnboardingUiState> uiStateFlow = FlowKt.asStateFlow(this.uiState);
    /**
     * Starting at -1 lets page 0 be the first page logged. Pages viewed in the order 0, 1, 0, 2
     * log 0, 1 and 2, and the repeated 0 is dropped.
     */
    public int currentPage = -1;

    public OnboardingViewModel(OnboardingPreferences libraryRepo, Navigator settings, ScrollerPosition router) {
        this.libraryRepo = libraryRepo;
        this.settings = settings;
        this.router = router;
    }

    public final void onEvent(OnboardingEvent event) {
        if (event instanceof PageViewed) {
            int page = ((PageViewed) event).index;
            // Only forward progress is logged, so each page is logged at most once. An
            // out-of-range page is ignored and does not move currentPage.
            if (page > this.currentPage && page >= 0 && page < pageNames.size()) {
                this.currentPage = page;
                // The event carries both the numeric step and its name from pageNames.
                this.router.track(new AnalyticsEvent(AnalyticsEventType.ONBOARDING_STEP_VIEWED, MapsKt.mapOf(
                        TuplesKt.to(AnalyticsKey.STEP, page), TuplesKt.to(AnalyticsKey.STEP_NAME, pageNames.get(page)))));
            }
        } else if (event instanceof StepFinished) {
            StepFinished finished = (StepFinished) event;
            // The finishing flag makes this one-shot; it is set before the completion is launched.
            if (!((OnboardingUiState) this.uiState.getValue()).finishing) {
                this.uiState.setValue(new OnboardingUiState(true));
                // exitStep and skipped come straight from the event, for example 1 and true from a
                // skip on page 1.
                this.router.track(new AnalyticsEvent(AnalyticsEventType.ONBOARDING_FINISHED, MapsKt.mapOf(
                        TuplesKt.to(AnalyticsKey.EXIT_STEP, finished.exitStep), TuplesKt.to(AnalyticsKey.SKIPPED, finished.skipped))));
                // Receives the whole view model, so it can reach the injected collaborators.
                OnboardingCompletion.launchCompletion(this);
            }
        }
    }
}
