package app.sync;

/**
 * Its provider wraps the factory once, at construction.
 */
public final class ScopeModule implements dagger.hilt.android.components.ActivityRetainedComponent, dagger.hilt.internal.GeneratedComponent {
    public final AppContainer component;
    public final javax.inject.Provider provider;
    public final ScopeModule self = this;

    public ScopeModule(AppContainer appContainer) {
        this.component = appContainer;
        // Wrapped through DoubleCheck rather than used directly, so the retained lifecycle is built once.
        this.provider = dagger.internal.DoubleCheck.provider(new FlagsProviderFactory());
    }
}
