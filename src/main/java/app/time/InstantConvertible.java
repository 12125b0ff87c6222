/*
 * Implemented by timestamp forms that can turn themselves into an InstantValue.
 */
package app.time;

public interface InstantConvertible {
    InstantValue toInstant();
}
