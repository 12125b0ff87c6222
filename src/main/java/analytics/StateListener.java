/*
 * Callback contract with five notifications: selection, clearing, state, reset and enabled
 * changes.
 */
package analytics;

public interface StateListener {
    void onSelectionChanged(int index, boolean selected);

    void onCleared();

    void onStateChanged(int state, boolean active);

    void onReset();

    void onEnabledChanged(boolean enabled);
}
