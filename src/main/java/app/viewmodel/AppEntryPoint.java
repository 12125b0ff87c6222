/*
 * Public interface with no members of its own; it extends the package-private EntryPoint.
 */
package app.viewmodel;

public interface AppEntryPoint extends EntryPoint {}
