/*
 * Records System.nanoTime once, at class load, as a start point for monotonic time.
 */
package app.time;

public abstract class MonotonicTimeBase {
    public static final int ORIGIN = 0;
    public static final long START_NANOS = System.nanoTime();
}
