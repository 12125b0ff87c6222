/*
 * Base I/O exception for API failures that also keeps its message in the reason field.
 */
package app.network;

import java.io.IOException;

public abstract class ApiFailure extends IOException {
    public final String reason;

    public ApiFailure(String reason) {
        super(reason);
        this.reason = reason;
    }
}
