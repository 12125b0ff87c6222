/*
 * Carries one captured bitmap with its sequence id, timestamp and a changed flag.
 */
package app.logcat;

import android.graphics.Bitmap;

public final class ScreenshotFrame {
    public Bitmap bitmap;
    public Long sequenceId;
    public long timestamp;
    public boolean changed;
}
