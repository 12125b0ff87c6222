/*
 * Holds epoch seconds plus a nanosecond adjustment and converts them to an InstantValue, moving
 * whole seconds out of the nanos and clamping results to the representable range.
 */
package app.time;

public final class SecondsNanosTimestamp implements InstantConvertible {
    public final long epochSeconds;
    public final int nanos;

    public SecondsNanosTimestamp(long epochSeconds, int nanos) {
        this.epochSeconds = epochSeconds;
        this.nanos = nanos;
    }

    @Override
    public final InstantValue toInstant() {
        // Seconds outside the instant range throw instead of clamping; only the later nanos carry
        // can clamp.
        if (epochSeconds < InstantValue.MIN.epochSeconds || epochSeconds > InstantValue.MAX.epochSeconds) {
            throw new InstantRangeException("The parsed date is outside the range representable by Instant (Unix epoch second " + epochSeconds + ")");
        }
        // Floor division of the nanoseconds into whole seconds
        long epochSecond = ((long) nanos) / 1000000000;
        // Java division truncates toward zero, so a negative non-multiple steps down one: nanos -1
        // gives 0, then -1 second, and floorMod below gives 999999999.
        if ((((long) nanos) ^ 1000000000) < 0 && (epochSecond * 1000000000) != ((long) nanos)) {
            epochSecond--;
        }
        long combinedSecs = epochSeconds + epochSecond;
        // Overflow saturates to the nearest bound
        if (((combinedSecs ^ epochSeconds) < 0) && ((epochSecond ^ epochSeconds) >= 0)) {
            return epochSeconds > 0 ? InstantValue.MAX : InstantValue.MIN;
        }
        if (combinedSecs < -31557014167219200L) {
            return InstantValue.MIN;
        }
        if (combinedSecs > 31556889864403199L) {
            return InstantValue.MAX;
        }
        return new InstantValue(combinedSecs, (int) Math.floorMod((long) nanos, 1000000000L));
    }
}
