/*
 * Pairs an InstalledDevice with a list of apps as one value. Two snapshots are equal only when
 * their devices are equal and their lists hold equal elements in the same order. Neither field may
 * be null, since equals and hashCode call methods on both. The list is stored as passed in, so
 * changing it later also changes this snapshot's equality and hash.
 */
package app.cashback.model;

import java.util.ArrayList;

public final class InstalledAppsSnapshot {

    public final InstalledDevice device;
    public final ArrayList apps;


    public InstalledAppsSnapshot(InstalledDevice device, ArrayList apps) {
        this.device = device;
        this.apps = apps;
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            if (object instanceof InstalledAppsSnapshot) {
                InstalledAppsSnapshot other = (InstalledAppsSnapshot)object;
                return this.device.equals(other.device) && this.apps.equals(other.apps);
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = this.device.hashCode() * 31;
        result = result + this.apps.hashCode();
        return result;
    }

    @Override
    public String toString() {
        InstalledDevice value1 = this.device;
        ArrayList value2 = this.apps;
        return "InstalledAppsSnapshot(device=" + value1 + ", apps=" + value2 + ")";
    }
}
