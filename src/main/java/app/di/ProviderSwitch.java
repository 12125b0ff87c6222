package app.di;

/**
 * A component that builds the object bound to an index; the switching provider asks it on first get().
 */
public interface ProviderSwitch {
    Object create(int id);
}
