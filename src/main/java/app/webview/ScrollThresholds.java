/*
 * Derives a base dp value and its double from isWide: 12 and 24 when wide, 10 and 20 otherwise.
 * minDp and maxDp start as null.
 */
package app.webview;

public final class ScrollThresholds {
    public final double baseDp;
    public final double doubleDp;
    public Double minDp;
    public Double maxDp;
    public boolean dirty;
    public final boolean isWide;

    public ScrollThresholds(boolean z) {
        this.isWide = z;
        this.baseDp = z ? 12.0 : 10.0;
        this.doubleDp = this.baseDp * 2;
    }
}
