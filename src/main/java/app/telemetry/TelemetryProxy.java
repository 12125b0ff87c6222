package app.telemetry;

import android.os.IBinder;

import gmsbase.BaseBinderProxy;

/**
 * Binder proxy for the client telemetry interface; the base class holds the binder and descriptor.
 */
public final class TelemetryProxy extends BaseBinderProxy {
    public TelemetryProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
