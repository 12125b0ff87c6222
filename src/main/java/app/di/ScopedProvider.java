/*
 * Marker interface for providers that DoubleCheckProvider.of wraps with one cached instance.
 */
package app.di;

import javax.inject.Provider;

public interface ScopedProvider extends Provider {
}
