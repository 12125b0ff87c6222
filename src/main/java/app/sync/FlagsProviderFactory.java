package app.sync;

/**
 * Each get returns a new instance; caching, if any, belongs to the wrapper in ScopeModule.
 */
public final class FlagsProviderFactory implements ta.c_2 {
    @Override
    public final Object get() {
        return new pa.g_2();
    }
}
