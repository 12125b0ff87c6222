/*
 * Holds measurement fields and a helper that blends two long values.
 */
package app.lambdas;

public final class Measurements {
    public int flags;
    public long extent;
    public long limit;
    public long start;

    /**
     * Returns value unchanged when delta is 0; otherwise it returns delta / 4 * 3 + value / 4 with
     * integer division, e.g. value 8 and delta 20 give 15 + 2 = 17.
     */
    public static long adjust(long value, long delta){
        if (delta == 0) {
            return value;
        }

        int gap = 4;
        long scaled = 3;
        return (long) (delta / (long) gap * (long) scaled + value / (long) gap);
    }
}
