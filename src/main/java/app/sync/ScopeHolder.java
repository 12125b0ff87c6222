package app.sync;

/**
 * Only holds the app container.
 */
public final class ScopeHolder implements sa.a_2, fh.a_2 {
    public final AppContainer component;

    public ScopeHolder(AppContainer appContainer) {
        this.component = appContainer;
    }
}
