package app.telemetry;

import android.os.IBinder;

import gmsbase.BaseBinderProxy;

/**
 * Binder proxy for the client notification telemetry interface; the base class holds the binder
 * and descriptor.
 */
public final class NotificationTelemetryProxy extends BaseBinderProxy {
    public NotificationTelemetryProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
