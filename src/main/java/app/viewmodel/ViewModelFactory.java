package app.viewmodel;

import androidx.lifecycle.t0;
import androidx.lifecycle.w0_2;

import activity.ActivityEvent;

import app.sync.FeatureFlagsRegistry;

import app.utils.CommonUtils;

import app.shell.support.TaggedHolder;

import settings.Config;

import registry.ClassRegistry;

import extras.Extras;

import extras.ExtrasViewModelFactory;

// Creates the ViewModel classes listed in `providers` through `extrasFactory`
// and forwards every other class to `delegate`.
public final class ViewModelFactory implements w0_2 {
    /**
     * Shared constant built with the arguments 23 and false.
     */
    public static final Config CONFIG = new Config(23, false);

    public final ClassRegistry providers;
    public final w0_2 delegate;
    public final ExtrasViewModelFactory extrasFactory;

    /**
     * The holder goes only to extrasFactory, which is built here with the first argument 1.
     */
    public ViewModelFactory(ClassRegistry providers, w0_2 delegate, TaggedHolder holder) {
        this.providers = providers;
        this.delegate = delegate;
        this.extrasFactory = new ExtrasViewModelFactory(1, holder);
    }

    public static ViewModelFactory create(ActivityEvent activity, w0_2 delegate) {
        // The component resolved for EntryPoint is then cast to FeatureFlagsRegistry, so it must
        // implement both types or a ClassCastException is thrown.
        var entryPoint = (EntryPoint) CommonUtils.resolveComponent(EntryPoint.class, activity);
        var featureFlags = (FeatureFlagsRegistry) entryPoint;
        // The class map comes from buildFeatureFlags, and the holder wraps the registry's
        // component and module under the tag 13.
        return new ViewModelFactory(featureFlags.buildFeatureFlags(), delegate, new TaggedHolder(13,
                featureFlags.component, featureFlags.module));
    }

    // Classes in `providers` can only be created when extras are given.
    @Override
    public final t0 a(Class aClass) {
        // A class in `providers` needs extras, so this path fails rather than silently falling
        // through to the delegate.
        if (providers.containsKey(aClass)) {
            throw new UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.");
        }
        return delegate.a(aClass);
    }

    @Override
    public final t0 b(Class aClass, Extras extras) {
        // Classes in `providers` go to extrasFactory, and any other class is passed on unchanged.
        if (providers.containsKey(aClass)) {
            return extrasFactory.b(aClass, extras);
        }
        return delegate.b(aClass, extras);
    }
}
