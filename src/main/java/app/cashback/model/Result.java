/*
 * Marker interface with no members; implementers share only the type.
 */
package app.cashback.model;

public interface Result {
}
