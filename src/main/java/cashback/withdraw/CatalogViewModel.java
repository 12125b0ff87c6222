package cashback.withdraw;

import analytics.ScreenType;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.m0_2;
import app.assistant.SuspendBlock;
import app.cashback.model.CashbackSection;
import app.cashback.model.CashbackState2;
import app.dispatch3.LambdaDispatcher;
import app.lambdas.MultiStateCoroutine;
import app.lambdas.SessionStore;
import bc.c0_2;
import app.review.e1_2;
import app.review.n0_2;
import app.review.p_2;
import app.review.s0;
import kotlinx.coroutines.Job;
import rewards.EligibilityChecker;
import app.core.ScrollerPosition;
import rewards.SettingsProvider;
import rewards.TaskRefresher;
import tools.marketplace.ProductStore;

public final class CatalogViewModel extends ViewModel {

    public final TaskRefresher navigation;

    public final EligibilityChecker events;

    public final SessionStore storage;

    public final ScrollerPosition settings;

    public final e1_2 _state;

    public final n0_2 state;

    public final ProductStore catalogRequest;

    public boolean isRefreshing;

    public boolean isLoadingMore;

    public boolean hasError;

    public Job loadJob;

    public CatalogViewModel(SettingsProvider settingsProvider, TaskRefresher navigation, EligibilityChecker events, SessionStore storage, ScrollerPosition settings) {
        this.navigation = navigation;
        this.events = events;
        this.storage = storage;
        this.settings = settings;
        // (0xf & 1) != 0 is always true, so the initial state always holds a default
        // CashbackState2.
        this._state = s0.b(new WithdrawUiState((0xf & 1) != 0
                ? new CashbackState2(null, null, null, null, null, null, null, null, null, null, false, false, false, null, null,
                null, 8388607) : null, false, false, null));
        this.state = new n0_2(this._state);
        // Requests only the WALLET and CARDS sections, tagged with the WITHDRAW screen type.
        this.catalogRequest = new ProductStore(ScreenType.WITHDRAW, cd.l_2.H(new CashbackSection[]{CashbackSection.WALLET, CashbackSection.CARDS}), new LambdaDispatcher(17, this));
        // Settings updates run in the same m0_2.i(this) scope as loading, and so share its
        // lifetime.
        s0.o(new p_2(settingsProvider.getSettings(), new SuspendBlock(this, null, 20), 3), m0_2.i(this));
        // Runs last, after every field is assigned, because the launched coroutine may read them.
        loadContent();
    }

    /**
     * loadJob holds only the most recent launch. Each call replaces the reference.
     */
    public final void loadContent() {
        this.loadJob = c0_2.w(m0_2.i(this), null, null, new MultiStateCoroutine(this, null, 24), 3);
    }


}
