/*
 * Provider that makes a new RetainedLifecycleImpl on each get call.
 */
package app.sync;

public final class FlagsProviderFactory implements javax.inject.Provider {
    @Override
    public final Object get() {
        return new dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl();
    }
}
