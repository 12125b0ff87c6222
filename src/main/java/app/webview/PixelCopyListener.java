/*
 * Finishes a PixelCopy capture of a WebView. The copy counts as a match only if it succeeded,
 * action still returns true, and the WebView's URL, scroll position and size equal the capture's
 * snapshot. CaptureState.finish then decides whether to keep the bitmap. Kept bitmaps go into a
 * cache held in lruHolder, a map paired with an order deque, and bitmaps that are not kept are
 * recycled.
 */
package app.webview;

import android.graphics.Bitmap;
import android.view.PixelCopy;
import android.webkit.WebView;

import java.util.Map;

import kotlin.collections.ArrayDeque;

import webview.Capture;
import webview.CaptureState;
import webview.ViewSnapshot;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final CaptureState policy;
    public final Bitmap bitmap;
    public final kotlin.jvm.functions.Function0<?> action;
    public final String key;
    public final Capture entry;
    public final WebView webView;
    public final androidx.lifecycle.u0_2 lruHolder;

    public PixelCopyListener(kotlin.jvm.functions.Function0<?> mapReference, androidx.lifecycle.u0_2 cacheHolder, WebView webView2, Capture options, CaptureState uiState, String str, Bitmap bitmap2) {
        this.action = mapReference;
        this.lruHolder = cacheHolder;
        this.webView = webView2;
        this.entry = options;
        this.policy = uiState;
        this.key = str;
        this.bitmap = bitmap2;
    }

    @Override
    public final void onPixelCopyFinished(int i) {
        Capture entry = this.entry;
        String url;
        // PixelCopy.SUCCESS is 0, so any other result short-circuits the check. A null URL is
        // compared as an empty string.
        boolean matches = i == 0 && ((Boolean) this.action.invoke()).booleanValue()
                && new ViewSnapshot((url = this.webView.getUrl()) == null ? "" : url, this.webView.getScrollX(), this.webView.getScrollY(), this.webView.getWidth(), this.webView.getHeight()).equals(entry.getSnapshot());
        // finish is called even when matches is false, so the capture state hears every outcome.
        if (this.policy.finish(entry, matches)) {
            androidx.lifecycle.u0_2 holder = this.lruHolder;
            Map<String, Object> map = (Map<String, Object>) holder.primaryValue;
            ArrayDeque<String> order = (ArrayDeque<String>) holder.secondaryValue;
            String str = this.key;
            // Remove-then-add replaces the stored bitmap and moves the key to the tail of the
            // deque, making it the most recent entry.
            map.remove(str);
            map.put(str, this.bitmap);
            order.remove(str);
            order.addLast(str);
            // Keep at most 12 cached bitmaps, evicting the least recently stored.
            while (order.getSize() > 12) {
                map.remove(order.removeFirst());
            }
            return;
        }
        // A bitmap that is not cached is recycled here and must not be used afterwards.
        this.bitmap.recycle();
    }
}
