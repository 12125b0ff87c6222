/*
 * Compose restart lambda that calls WebViewScreen.render again with the arguments captured from
 * the earlier composition. It passes the Composer it receives along with a recomputed changed
 * mask.
 */
package app.webview;

import compose.Composer;
import compose.ComposerUpdater;

import core.Unit;

import functions.Function2;

import ui.Modifier;

public final class ScrollPolicyUpdater implements Function2 {
    public final String tag;
    public final String url;
    public final boolean flag;
    public final int code;
    public final PullRefreshState scrollState;
    public final Modifier holder;
    public final boolean enabled;
    public final int flags;

    public ScrollPolicyUpdater(String slot, String src, boolean z, int i, PullRefreshState refreshState, Modifier modifier, boolean z2, int changed) {
        this.tag = slot;
        this.url = src;
        this.flag = z;
        this.code = i;
        this.scrollState = refreshState;
        this.holder = modifier;
        this.enabled = z2;
        this.flags = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // ORs in bit 1 before ComposerUpdater.updateChangedFlags computes the mask passed to
        // render.
        int w = ComposerUpdater.updateChangedFlags(this.flags | 0x1);
        WebViewScreen.render(
            this.tag,
            this.url,
            this.flag,
            this.code,
            this.scrollState,
            this.holder,
            this.enabled,
            composer,
            w
        );
        return Unit.INSTANCE;
    }
}
