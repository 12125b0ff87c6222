/*
 * Service-level Hilt component that carries only the app container.
 */
package app.sync;

public final class ScopeHolder implements dagger.hilt.internal.GeneratedComponent, dagger.hilt.android.components.ServiceComponent {
    public final AppContainer component;

    public ScopeHolder(AppContainer appContainer) {
        this.component = appContainer;
    }
}
