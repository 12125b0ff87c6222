/*
 * A final IllegalArgumentException subtype that only passes its message upward.
 */
package app.time;

public final class InstantRangeException extends IllegalArgumentException {
    public InstantRangeException(String message) {
        super(message);
    }
}
