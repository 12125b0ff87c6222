/*
 * Binds to the AppSet service: the overrides give the base client the minimum APK version,
 * required features, service descriptor and start action it needs, and turn the binder that comes
 * back into a service interface. A binder already living in this process is reused through its
 * local interface; any other binder is wrapped in a new proxy, and telemetry is switched on for
 * this client.
 */
package app.appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.appset.zze;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ClientSettings;

public final class AppSetServiceClient extends com.google.android.gms.common.internal.GmsClient {
    @Override
    public final int getMinApkVersion() {
        return 212800000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields no interface rather than a proxy around null.
        if (iBinder == null) {
            return null;
        }
        // Only a local interface that is already the proxy type is reused as is; anything else,
        // including a null lookup, gets a fresh proxy around the binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
        if (queryLocalInterface instanceof AppSetServiceProxy) {
            return (AppSetServiceProxy) queryLocalInterface;
        }
        return new AppSetServiceProxy(iBinder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        return zze.zzb;
    }

    @Override
    public final String getServiceDescriptor() {
        // Must stay identical to the descriptor string looked up in createServiceInterface().
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final boolean usesClientTelemetry() {
        return true;
    }

    public AppSetServiceClient(Context context, Looper looper, int i, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, i, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
