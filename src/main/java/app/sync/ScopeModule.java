package app.sync;

/**
 * Its provider wraps the factory once, at construction.
 */
public final class ScopeModule implements qa.a_2, qa.e_2, sa.a_2 {
    public final AppContainer component;
    public final ta.c_2 provider;
    public final ScopeModule self = this;

    public ScopeModule(AppContainer appContainer) {
        this.component = appContainer;
        // Wrapped through ta.a_2.a rather than used directly.
        this.provider = ta.a_2.a(new FlagsProviderFactory());
    }
}
