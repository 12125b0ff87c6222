/*
 * Builds, when the class loads, a table that maps positions in ConnectionState's constant list to
 * case numbers for switch-style branching: position 0 to 1, 1 to 2, 2 to 3. Any slot not set stays
 * 0.
 */
package app.cashback.routes;

import status.ConnectionState;
import status.StatusType;

// Switch lookup tables for enum-based branching.
public abstract class WhenMappings {
    public static final int[] $SwitchMap$status$ConnectionState;

    static {
        // The table is sized by the enum's constant count, so any unset slot reads as 0.
        int[] connectionStates = new int[ConnectionState.values().length];
        try {
            connectionStates[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionState state = ConnectionState.OFFLINE;
            connectionStates[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionState state = ConnectionState.OFFLINE;
            connectionStates[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] statusTypes = new int[StatusType.values().length];
        try {
            statusTypes[6] = 1;
        } catch (NoSuchFieldError e) {}
        // Only the ConnectionState table is published, under this field name.
        $SwitchMap$status$ConnectionState = connectionStates;
    }
}
