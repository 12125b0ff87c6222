/*
 * Configures a Play services GmsClient for the client notification telemetry service. The base
 * GmsClient handles connecting and calls these hooks: the minimum APK version, the feature list,
 * the service descriptor and the start action. When the service binder arrives, it is turned into
 * a NotificationTelemetryProxy. The constructor forwards every argument to GmsClient unchanged.
 */
package app.telemetry;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import com.google.android.gms.internal.base.zad;

import com.google.android.gms.common.internal.ClientSettings;

public final class NotificationTelemetryClient extends com.google.android.gms.common.internal.GmsClient {
    public NotificationTelemetryClient(Context context, Looper looper, int i, ClientSettings clientConfig, ConnectionCallbacks connectionCallback, OnConnectionFailedListener failureListener) {
        super(context, looper, i, clientConfig, connectionCallback, failureListener);
    }

    @Override
    public final int getMinApkVersion() {
        // Lowest Play services APK version this client reports to the base class.
        return 253600000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // Without a binder there is no service interface, so null is returned instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        // The descriptor must match getServiceDescriptor(), or the local lookup never finds the in-process object.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientNotificationTelemetryService");
        // Reuses the in-process object when the binder already holds a proxy of this type.
        // Otherwise it wraps the remote binder under the same descriptor.
        return queryLocalInterface instanceof NotificationTelemetryProxy ? (NotificationTelemetryProxy) queryLocalInterface : new NotificationTelemetryProxy(iBinder, "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService");
    }

    @Override
    public final Feature[] getApiFeatures() {
        // The feature list comes from the Play services base array zad.zab.
        return zad.zab;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.notification.service.START";
    }

    @Override
    public final boolean usesClientTelemetry() {
        // Returning true opts this client into the base class's client telemetry handling.
        return true;
    }
}
