/*
 * Binds to the Play services client telemetry service through the a_2 base, passing the fixed id
 * 270 to it. It supplies the service descriptor, the start action and the feature list, and
 * creates a TelemetryProxy from the returned binder. It also sends the configured api name in the
 * connection Bundle built by g().
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import callbacks.ConnectionHandler;

import features.Feature;

import gmsbase.FeatureSet;

import logging.TelemetryOptions;

import settings.ClientConfig;

public final class TelemetryClientService extends com.google.android.gms.common.internal.a_2 {
    public final TelemetryOptions options;

    public TelemetryClientService(Context context, Looper looper, ClientConfig clientConfig, TelemetryOptions telemetryOptions, ConnectionHandler connectionHandler, ConnectionHandler failureHandler) {
        super(context, looper, 270, clientConfig, connectionHandler, failureHandler);
        this.options = telemetryOptions;
    }

    @Override
    public final int a() {
        return 203400000;
    }

    @Override
    public final IInterface c(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // Reuses a local TelemetryProxy if the binder holds one; otherwise it wraps the remote
        // binder with this service's descriptor.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return queryLocalInterface instanceof TelemetryProxy ? (TelemetryProxy) queryLocalInterface : new TelemetryProxy(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    @Override
    public final Feature[] f() {
        return FeatureSet.API_FEATURES;
    }

    @Override
    public final Bundle g() {
        TelemetryOptions telemetryOptions = this.options;
        // getClass() throws NullPointerException when options is null, before any Bundle is built.
        telemetryOptions.getClass();
        Bundle bundle = new Bundle();
        String str = telemetryOptions.api;
        // A null api leaves the Bundle without an "api" entry instead of storing null under that
        // key.
        if (str != null) {
            bundle.putString("api", str);
        }
        return bundle;
    }

    @Override
    public final String j() {
        // This is the same string used in c(); keep the two equal when changing either one.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String k() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean l() {
        return true;
    }
}
