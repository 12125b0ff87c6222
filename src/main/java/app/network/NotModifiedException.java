/*
 * API failure for a not-modified reply; it only passes its reason to the base.
 */
package app.network;

public final class NotModifiedException extends ApiFailure {
    public NotModifiedException(String reason) {
        super(reason);
    }
}
