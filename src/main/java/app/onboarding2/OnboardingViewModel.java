package app.onboarding2;

import androidx.lifecycle.ViewModel;

import app.core.ScrollerPosition;
import app.library.MultiRoleHolder;
import app.navigation.Settings;
import app.review.FlowBuilder;
import app.review.MutableStateFlow;
import app.review.StateFlow;
import util.Card;

import java.util.List;

public final class OnboardingViewModel extends ViewModel {
    /**
     * Page names in display order, so an index into this list is a page position.
     */
    public static final List pageNames = Card.listOf(new String[]{"cashback", "ai", "earn"});

    public final MultiRoleHolder libraryRepo;
    public final Settings settings;
    public final ScrollerPosition router;
    public final MutableStateFlow uiState = FlowBuilder.create(new OnboardingUiState(false));
    /**
     * Read-only view of uiState for observers. Updates go through uiState.
     */
    public final StateFlow uiStateFlow = new StateFlow(this.uiState);
    /**
     * Starts at -1, below every valid index into pageNames.
     */
    public int currentPage = -1;

    public OnboardingViewModel(MultiRoleHolder libraryRepo, Settings settings, ScrollerPosition router) {
        this.libraryRepo = libraryRepo;
        this.settings = settings;
        this.router = router;
    }
}
