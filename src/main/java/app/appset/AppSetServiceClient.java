package app.appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.gms.ConnectionCallbacks;
import app.gms.OnConnectionFailedListener;
import app.gms.api.FeatureSet;
import app.gms.common.Feature;
import app.gms.settings.ClientSettings;

/**
 * Binder-backed client for the app-set service. It turns the raw binder into an
 * AppSetServiceProxy.
 */
public final class AppSetServiceClient extends com.google.android.gms.common.internal.a_2 {
    @Override
    public final int a() {
        return 212800000;
    }

    @Override
    public final IInterface c(IBinder iBinder) {
        // A null binder yields a null interface rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        // A binder in this process returns its local object, which is reused instead of being
        // wrapped again.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
        if (queryLocalInterface instanceof AppSetServiceProxy) {
            return (AppSetServiceProxy) queryLocalInterface;
        }
        return new AppSetServiceProxy(iBinder);
    }

    @Override
    public final Feature[] f() {
        return FeatureSet.FEATURES;
    }

    @Override
    public final String j() {
        // Must stay identical to the descriptor string looked up in c().
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final String k() {
        // Returns the service's start action string.
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final boolean l() {
        return true;
    }

    public AppSetServiceClient(Context context, Looper looper, int i, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, i, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
