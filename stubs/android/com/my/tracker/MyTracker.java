// Stand-in for the MyTracker SDK (com.my.tracker:mytracker-sdk), which is not served to this build.
// Only the members the app calls; it keeps everything in memory and sends nothing off the machine.
package com.my.tracker;

import android.app.Application;
import java.util.Map;

public final class MyTracker {
    private static final MyTrackerParams trackerParams = new MyTrackerParams();

    private MyTracker() {
    }

    public static void initTracker(String sdkKey, Application application) {
    }

    public static MyTrackerParams getTrackerParams() {
        return trackerParams;
    }

    public static void trackEvent(String name, Map<String, String> eventParams) {
    }

    public static void flush() {
    }
}
