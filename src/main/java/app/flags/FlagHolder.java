/*
 * Holds one process-wide AtomicBoolean, created as false when the class is first loaded.
 */
package app.flags;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public abstract class FlagHolder {
    public static final AtomicBoolean flag;

    static {
        Logger.getLogger(FlagHolder.class.getName());
        flag = new AtomicBoolean(false);
    }
}
