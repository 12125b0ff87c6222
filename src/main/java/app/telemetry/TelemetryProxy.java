/*
 * Wraps a client telemetry service binder by passing it and its descriptor to the zaa base.
 */
package app.telemetry;

import android.os.IBinder;

import com.google.android.gms.internal.base.zaa;

public final class TelemetryProxy extends zaa {
    public TelemetryProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
