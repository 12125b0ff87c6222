/*
 * Declares an empty interface, usable only as a type marker.
 */
package app.home;

public interface UiEvent {
}
