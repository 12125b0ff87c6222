/*
 * Groups replay-capture state: a session delegate, clock and throttle fixed at construction, plus
 * public mutable flags and the last wireframe that holders read and set directly.
 */
package app.logcat;

import com.posthog.internal.replay.RRWireframe;

import app.chat.MessageClock;

public final class ReplayCaptureState {
    public final SessionState delegate;
    public final MessageClock clock;
    public final ReplayThrottle throttle;
    public boolean hasSnapshot = false;
    public boolean bridgeReportedOptIn = false;
    public boolean sessionActive = false;
    /**
     * Null until a caller stores a wireframe.
     */
    public RRWireframe lastWireframe = null;

    public ReplayCaptureState(SessionState delegate, MessageClock clock, ReplayThrottle throttle) {
        this.delegate = delegate;
        this.clock = clock;
        this.throttle = throttle;
    }
}
