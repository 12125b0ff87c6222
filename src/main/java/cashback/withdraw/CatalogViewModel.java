/*
 * Holds the withdraw screen's UI state and starts loading it as soon as it is built. The state
 * lives in a mutable state flow, and a read-only view of it is handed out. The constructor sets
 * the initial state and creates a product store for the wallet and cards sections, with a tracker
 * bound to this view model. It then subscribes to settings updates and calls loadContent, which
 * launches a WithdrawRefresh coroutine and keeps its job.
 */
package cashback.withdraw;

import analytics.ScreenName;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import app.assistant.SuspendBlock;
import app.cashback.model.CashbackSection;
import app.cashback.model.CashbackState;
import app.lambdas.SessionStore;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.Job;
import rewards.ClaimService;
import app.core.ScrollerPosition;
import rewards.SettingsProvider;
import rewards.TaskRefresher;
import app.tabs.ProductStore;

public final class CatalogViewModel extends ViewModel {

    public final TaskRefresher navigation;

    public final ClaimService events;

    public final SessionStore storage;

    public final ScrollerPosition settings;

    /**
     * Backing flow for state, which wraps this same flow, so each value set here reaches state's
     * collectors.
     */
    public final MutableStateFlow<WithdrawUiState> _state;

    public final StateFlow<WithdrawUiState> state;

    public final ProductStore catalogRequest;

    /**
     * These three flags start as false by Java default.
     */
    public boolean isRefreshing;

    public boolean isLoadingMore;

    public boolean hasError;

    /**
     * Each loadContent call replaces this reference with the newest job.
     */
    public Job loadJob;

    public CatalogViewModel(SettingsProvider settingsProvider, TaskRefresher navigation, ClaimService events, SessionStore storage, ScrollerPosition settings) {
        this.navigation = navigation;
        this.events = events;
        this.storage = storage;
        this.settings = settings;
        // (0xf & 1) != 0 is always true, so the initial state always holds a default
        // CashbackState.
        this._state = StateFlowKt.MutableStateFlow(new WithdrawUiState((0xf & 1) != 0
                ? new CashbackState() : null, false, false, null));
        this.state = FlowKt.asStateFlow(this._state);
        // Sections are listed with WALLET before CARDS, and WithdrawTracker receives this view
        // model.
        this.catalogRequest = new ProductStore(ScreenName.WITHDRAW, CollectionsKt.listOf(new CashbackSection[]{CashbackSection.WALLET, CashbackSection.CARDS}), new WithdrawTracker(this));
        // Settings updates run in the same viewModelScope as loading, and so share its
        // lifetime.
        FlowKt.launchIn(FlowKt.onEach(settingsProvider.getSettings(), new SuspendBlock(this, null, 20)), ViewModelKt.getViewModelScope(this));
        // Runs last, so the state, product store and settings subscription all exist before the
        // first load starts.
        loadContent();
    }

    public final void loadContent() {
        // Launched on viewModelScope with the default context and start mode, so the job is
        // cancelled when the view model is cleared.
        this.loadJob = BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new WithdrawRefresh(this, null));
    }


}
