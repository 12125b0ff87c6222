package app.sync;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.m0_2;

import api.ApiFactory;

import app.browser.CoroutineTask;

import app.dispatch2.FlowAdapter;

import app.lambdas.SessionStore;

import app.review.n0_2;
import app.review.s0;
import app.review.v0_2;

/**
 * Exposes a state flow tied to this view model's scope, so collection stops when the view model is
 * cleared.
 */
public final class ScopedViewModel extends ViewModel {
    public final SessionStore repository;
    public final n0_2 uiState;

    public ScopedViewModel(ApiFactory apiFactory, SessionStore sessionStore, SessionStore repository) {
        this.repository = repository;
        // The state comes from the first SessionStore; the second is only kept as repository.
        this.uiState = s0.q(new FlowAdapter(new CoroutineTask(sessionStore, apiFactory, null, 6)), m0_2.i(this), v0_2.a, null);
    }
}
