/*
 * Activity-level Hilt component that carries the app container and the retained-scope module. It
 * answers the two queries Hilt's ViewModel factory makes: which ViewModel classes are registered,
 * and how to build a ViewModel component. Both answers are built anew on every call from the same
 * two fields. MainActivityInjector reaches the container by casting the activity's component
 * manager to this class.
 */
package app.sync;

import java.util.Map;

import app.viewmodel.AppEntryPoint;

import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

public final class FeatureFlagsRegistry implements dagger.hilt.android.components.ActivityComponent, AppEntryPoint, dagger.hilt.internal.GeneratedComponent, InjectionScope,
        dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint {
    /**
     * App-wide container whose providers MainActivityInjector reads.
     */
    public final AppContainer component;
    /**
     * Retained scope handed to every ScreenFactoryBuilder this registry creates.
     */
    public final ScopeModule module;

    public FeatureFlagsRegistry(AppContainer appContainer, ScopeModule scopeModule) {
        this.component = appContainer;
        this.module = scopeModule;
    }

    /** The ViewModel classes the screens get from ServiceFactory2, keyed by class name (index order 0-22). */
    public final Map<Class<?>, Boolean> buildFeatureFlags() {
        // Capacity 23 matches the 23 entries put below; adding a class means raising it too.
        MapBuilder<String, Boolean> builder = MapBuilder.newMapBuilder(23);
        // Every value is TRUE, so the map works as a set of registered class names.
        Boolean enabled = Boolean.TRUE;
        builder.put("app.state.StateViewModel", enabled);
        builder.put("app.assistant3.AssistantChatViewModel", enabled);
        builder.put("app.bookmarks.BookmarksViewModel", enabled);
        builder.put("app.browser2.CashbackViewModel", enabled);
        builder.put("app.cards.state.CardsViewModel", enabled);
        builder.put("app.cashback2.CashbackViewModel", enabled);
        builder.put("app.assistant.ui.AssistantScreenViewModel", enabled);
        builder.put("app.data.query.CodeViewModel", enabled);
        builder.put("app.session.SessionViewModel", enabled);
        builder.put("app.auth.email.EmailViewModel", enabled);
        builder.put("app.cashback.history.HistoryViewModel", enabled);
        builder.put("app.home.MainViewModel", enabled);
        builder.put("app.sync.ScopedViewModel", enabled);
        builder.put("notifications.PermissionPromptViewModel", enabled);
        builder.put("app.onboarding2.OnboardingViewModel", enabled);
        builder.put("app.sync3.ProductComparisonViewModel", enabled);
        builder.put("app.assistant.ProductCardViewModel", enabled);
        builder.put("profile.ProfileViewModel", enabled);
        builder.put("app.welcome.WelcomeViewModel", enabled);
        builder.put("app.tabs.TabsViewModel", enabled);
        builder.put("cashback.tasks.ui.TasksViewModel", enabled);
        builder.put("app.webcheck.WebViewCheckViewModel", enabled);
        builder.put("cashback.withdraw.CatalogViewModel", enabled);
        Map<String, Boolean> flags = builder.build();
        // LazyClassKeyMap keeps the string keys and lets callers look entries up by Class, matched
        // through the class name.
        return LazyClassKeyMap.of(flags);
    }

    /** The keys that hiltViewModel() checks; the same table as [buildFeatureFlags]. */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
        // Rebuilds the map on each call; nothing is cached.
        return buildFeatureFlags();
    }

    /** Builds a [ScreenFactory] over this registry's container and module for each ViewModel. */
    @Override
    public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
        // A fresh builder per call, sharing this registry's container and module.
        return new ScreenFactoryBuilder(component, module);
    }
}
