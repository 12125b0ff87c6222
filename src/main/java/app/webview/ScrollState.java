/*
 * Mutable scroll record for one WebView, shared by the scroll, layout and reset handlers. Only
 * threshold is fixed, at construction.
 */
package app.webview;

public final class ScrollState {
    public boolean active;
    public float startOffset;
    public float currentOffset;
    public float lastOffset;
    public boolean scrolling;
    public boolean pending;
    public long deadline;
    public final float threshold;

    public ScrollState(float f) {
        this.threshold = f;
    }
}
