// Stand-in for the MyTracker SDK (com.my.tracker:mytracker-sdk), which is not served to this build.
// Only the members the app calls; it keeps everything in memory and sends nothing off the machine.
package com.my.tracker;

public final class MyTrackerParams {
    private volatile String customUserId;

    public String getCustomUserId() {
        return customUserId;
    }

    public MyTrackerParams setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }
}
