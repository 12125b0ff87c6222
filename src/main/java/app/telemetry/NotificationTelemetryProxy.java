/*
 * Wraps a notification telemetry service binder by passing the binder and its interface descriptor
 * to the zaa base.
 */
package app.telemetry;

import android.os.IBinder;

import com.google.android.gms.internal.base.zaa;

public final class NotificationTelemetryProxy extends zaa {
    public NotificationTelemetryProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
