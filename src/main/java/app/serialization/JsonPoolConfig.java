/*
 * Reads the pool size once, at class load, from the kotlinx.serialization.json.pool.size system
 * property. It falls back to 2097152 when the property is absent, is not an integer, or reading it
 * throws.
 */
package app.serialization;

import kotlin.Result;

import kotlin.ResultKt;

import kotlin.text.StringsKt;

public abstract class JsonPoolConfig {
    public static final int POOL_SIZE;

    static {
        Object item;
        Object parsed;
        try {
            String property = System.getProperty("kotlinx.serialization.json.pool.size");
            if (property != null) {
                parsed = StringsKt.toIntOrNull(property);
            } else {
                parsed = null;
            }
            item = parsed;
        } catch (Throwable th) {
            // A failure such as a SecurityException from getProperty becomes a Result.Failure, so
            // the default applies below.
            item = ResultKt.createFailure(th);
        }
        // For example, "4096" yields 4096, while "abc" parses to null and yields the default.
        Integer size = (Integer) (item instanceof Result.Failure ? null : item);
        POOL_SIZE = size != null ? size.intValue() : 2097152;
    }
}
