/*
 * Declares a single get() method that returns a value as an untyped Object.
 */
package app.util;

public interface ValueSupplier {
    Object get();
}
