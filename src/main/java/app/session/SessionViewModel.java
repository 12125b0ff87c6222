package app.session;

import androidx.lifecycle.t0;

import app.review.e1_2;
import app.review.n0_2;
import app.review.s0;

import navigation.SessionSource;

/**
 * ViewModel holding the repository and a state holder whose contents are exposed through
 * sessionFlow.
 */
public final class SessionViewModel extends t0 {

    public final SessionSource repository;
    // Mutable state, exposed read-only through sessionFlow
    public final e1_2 scope;
    public final n0_2 sessionFlow;

    public SessionViewModel(SessionSource repository) {
        this.repository = repository;
        this.scope = s0.b(new InitBlock(null));
        // Built after scope is assigned, because the flow wraps that same scope object.
        this.sessionFlow = new n0_2(this.scope);
    }
}
