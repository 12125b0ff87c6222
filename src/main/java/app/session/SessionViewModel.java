package app.session;

import androidx.lifecycle.ViewModel;

import app.navigation.Navigator;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * ViewModel holding the repository and a state holder whose contents are exposed through
 * sessionFlow.
 */
public final class SessionViewModel extends ViewModel {

    public final Navigator repository;
    // Mutable state, exposed read-only through sessionFlow
    public final MutableStateFlow scope;
    public final StateFlow sessionFlow;

    public SessionViewModel(Navigator repository) {
        this.repository = repository;
        // Nothing is held until the screen publishes its first state.
        this.scope = StateFlowKt.MutableStateFlow(null);
        // Built after scope is assigned, because the flow wraps that same scope object.
        this.sessionFlow = FlowKt.asStateFlow(this.scope);
    }
}
