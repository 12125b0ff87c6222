/*
 * Wraps a scoped provider so its value is made once and then cached: a get that finds nothing
 * cached locks, asks the delegate, stores the result and drops the delegate, and every later get
 * returns the cached value without locking.
 */
package app.di;

import javax.inject.Provider;

public final class DoubleCheckProvider implements Provider {
    public static final Object UNINITIALIZED = new Object();
    public volatile Object instance;
    public volatile ScopedProvider delegate;

    public static Provider of(ScopedProvider p) {
        // Wrapping a provider that is already double-checked would add a second cache layer, so it
        // is returned unchanged.
        if ((Object) p instanceof DoubleCheckProvider) {
            return p;
        }
        DoubleCheckProvider doubleCheckProvider = new DoubleCheckProvider();
        doubleCheckProvider.instance = UNINITIALIZED;
        doubleCheckProvider.delegate = p;
        return doubleCheckProvider;
    }

    @Override
    public final Object get() {
        Object cached = instance;
        Object uninitialized = UNINITIALIZED;
        
        // Double-checked locking: the delegate is asked at most once
        if (cached == uninitialized) {
            synchronized (this) {
                Object checked = instance;
                if (checked == uninitialized) {
                    Object provided = delegate.get();
                    Object currentInstance = instance;
                    
                    // If the delegate's get re-entered this provider and stored a different value,
                    // the scope would hold two instances, so this fails.
                    if (currentInstance != uninitialized && currentInstance != provided) {
                        throw new IllegalStateException(
                            "Scoped provider was invoked recursively returning different results: " + 
                            currentInstance + " & " + provided + ". This is likely due to a circular dependency.");
                    }
                    
                    instance = provided;
                    delegate = null;
                    checked = provided;
                }
                return checked;
            }
        }
        return cached;
    }
}
