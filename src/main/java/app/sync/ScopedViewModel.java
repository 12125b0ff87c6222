/*
 * ViewModel that exposes a start route as a StateFlow and forwards incoming links to a session
 * store. One SessionStore, together with the ApiFactory, feeds StartRouteFlow; the other handles
 * links.
 */
package app.sync;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import app.api.ApiFactory;

import app.incoming.PushLink;


import app.lambdas.SessionStore;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

public final class ScopedViewModel extends ViewModel {
    public final SessionStore repository;
    public final StateFlow uiState;

    public ScopedViewModel(ApiFactory apiFactory, SessionStore sessionStore, SessionStore repository) {
        this.repository = repository;
        // Collection starts eagerly in viewModelScope at construction and stops when the ViewModel
        // is cleared; uiState is null until the first value.
        this.uiState = FlowKt.stateIn(new StartRouteFlow(sessionStore, apiFactory), ViewModelKt.getViewModelScope(this), SharingStarted.Companion.getEagerly(), null);
    }

    /** Opens a link the app was started with (a notification tap or an app link). */
    public final void openLink(Object link) throws java.net.URISyntaxException {
        // link must be a PushLink; any other type throws ClassCastException.
        repository.handleLink((PushLink) link);
    }
}
