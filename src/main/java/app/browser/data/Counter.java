package app.browser.data;

/**
 * Starts at zero and counts up by one per call.
 */
public final class Counter {
    public long count;

    public final void increment() {
        this.count += 1L;
    }

    /** Outdates every count handed out so far (a link resolution started before is dropped). */
    public final void reset() {
        this.count += 1L;
    }
}
