package app.telemetry;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import features.Feature;

import gmsapi.ConnectionCallback;
import gmsapi.ConnectionFailureListener;

import gmsbase.FeatureSet;

import settings.ClientConfig;

/**
 * Client for the notification telemetry binder service, binding through the START action and
 * interface name below.
 */
public final class NotificationTelemetryClient extends com.google.android.gms.common.internal.a_2 {
    public NotificationTelemetryClient(Context context, Looper looper, int i, ClientConfig clientConfig, ConnectionCallback connectionCallback, ConnectionFailureListener failureListener) {
        super(context, looper, i, clientConfig, connectionCallback, failureListener);
    }

    @Override
    public final int a() {
        return 253600000;
    }

    @Override
    public final IInterface c(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // The descriptor must match j(), or the local lookup never finds the in-process object.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientNotificationTelemetryService");
        return queryLocalInterface instanceof NotificationTelemetryProxy ? (NotificationTelemetryProxy) queryLocalInterface : new NotificationTelemetryProxy(iBinder, "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService");
    }

    @Override
    public final Feature[] f() {
        return FeatureSet.API_FEATURES;
    }

    @Override
    public final String j() {
        return "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService";
    }

    @Override
    public final String k() {
        return "com.google.android.gms.common.telemetry.notification.service.START";
    }

    @Override
    public final boolean l() {
        return true;
    }
}
