/*
 * The static create method builds the factory from an activity. Hilt resolves the entry point,
 * which is cast to FeatureFlagsRegistry to supply the provider map and the parts of the
 * TaggedHolder. After that, both create overloads check the map before doing anything else.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import androidx.activity.ComponentActivity;

import app.sync.FeatureFlagsRegistry;

import dagger.hilt.EntryPoints;

import app.shell.support.TaggedHolder;

import androidx.lifecycle.viewmodel.CreationExtras;

import extras.ExtrasViewModelFactory;

// Creates the ViewModel classes listed in `providers` through `extrasFactory`
// and forwards every other class to `delegate`.
public final class ViewModelFactory implements ViewModelProvider.Factory {
    /**
     * The extras key of the creation callback, as Hilt names it.
     */
    public static final CreationExtras.Key<Object> CONFIG = new CreationExtras.Key<Object>() {};

    /**
     * Only the keys are consulted, through containsKey, so a class mapped to FALSE still counts as
     * listed.
     */
    public final Map<Class<?>, Boolean> providers;
    public final ViewModelProvider.Factory delegate;
    public final ExtrasViewModelFactory extrasFactory;

    public ViewModelFactory(Map<Class<?>, Boolean> providers, ViewModelProvider.Factory delegate, TaggedHolder holder) {
        this.providers = providers;
        this.delegate = delegate;
        this.extrasFactory = new ExtrasViewModelFactory(1, holder);
    }

    public static ViewModelFactory create(ComponentActivity activity, ViewModelProvider.Factory delegate) {
        var entryPoint = EntryPoints.get(activity, EntryPoint.class);
        // The entry point object must also implement FeatureFlagsRegistry; otherwise this cast
        // throws ClassCastException.
        var featureFlags = (FeatureFlagsRegistry) entryPoint;
        return new ViewModelFactory(featureFlags.buildFeatureFlags(), delegate, new TaggedHolder(13,
                featureFlags.component, featureFlags.module));
    }

    // Classes in `providers` can only be created when extras are given.
    @Override
    public final <T extends ViewModel> T create(Class<T> aClass) {
        if (providers.containsKey(aClass)) {
            // A listed class throws here before the delegate is asked, so the delegate never
            // builds it without extras.
            throw new UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.");
        }
        return delegate.create(aClass);
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> aClass, CreationExtras extras) {
        // Example: a listed class goes to extrasFactory with the given extras, while an unlisted
        // class goes to delegate.create(aClass, extras) with the same extras.
        if (providers.containsKey(aClass)) {
            return extrasFactory.create(aClass, extras);
        }
        return delegate.create(aClass, extras);
    }
}
