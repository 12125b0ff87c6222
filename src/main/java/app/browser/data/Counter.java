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

    /**
     * A page started in the tab with this id: link resolutions started before are dropped. The
     * count is shared by all tabs, so this outdates them all, like {@link #reset()}.
     */
    public final void clearAll(String tabId) {
        reset();
    }
}
