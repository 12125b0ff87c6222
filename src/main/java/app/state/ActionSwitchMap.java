package app.state;

/**
 * Holds no members.
 */
public abstract class ActionSwitchMap {
}
