/*
 * Rebuilds a ParcelableSnapshotMutableIntState from a parcel by reading one int, and creates typed
 * arrays of it for Parcelable.
 */
package app.lambdas;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.compose.runtime.ParcelableSnapshotMutableIntState;

public final class ParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p0) {
        return new ParcelableSnapshotMutableIntState(p0.readInt());
    }

    @Override
    public final Object[] newArray(int p0) {
        return new ParcelableSnapshotMutableIntState[p0];
    }
}
