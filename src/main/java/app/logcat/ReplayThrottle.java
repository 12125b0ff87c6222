/*
 * Shared counters and flags for pacing captures: an atomic error count and in-flight flag,
 * volatile times and availability, a cached SDK-enabled flag, and a debounce lock.
 */
package app.logcat;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReplayThrottle {
    public final AtomicInteger consecutiveErrors = new AtomicInteger(0);
    public final AtomicBoolean extractionInFlight = new AtomicBoolean(false);
    public final Object debounceLock = new Object();
    public volatile boolean isEndpointAvailable;
    public volatile long lastCaptureTime = 0;
    public volatile long eligibleAt = 0;
    public volatile Boolean sdkEnabledCache = null;
    public boolean pending;
}
