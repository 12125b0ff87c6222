package app.time;

/**
 * A moment as whole seconds from the Unix epoch plus the nanoseconds within that second. MIN and
 * MAX bound the representable range, which the parser clamps to.
 */
public final class InstantValue {
    public static final InstantValue MIN = new InstantValue(-31557014167219200L, 0);
    public static final InstantValue MAX = new InstantValue(31556889864403199L, 999999999);

    public final long epochSeconds;
    public final int nanos;

    public InstantValue(long epochSeconds, int nanos) {
        this.epochSeconds = epochSeconds;
        this.nanos = nanos;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof InstantValue && ((InstantValue) other).epochSeconds == epochSeconds && ((InstantValue) other).nanos == nanos;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(epochSeconds) * 31 + nanos;
    }
}
