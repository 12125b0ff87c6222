/*
 * Holds the remote binder for the AppSet service and hands it back from asBinder, adding no calls
 * of its own.
 */
package app.appset;

import android.os.IBinder;
import android.os.IInterface;

public final class AppSetServiceProxy implements IInterface {
    public final IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public AppSetServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }
}
