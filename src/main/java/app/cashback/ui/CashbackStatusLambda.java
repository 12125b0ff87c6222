package app.cashback.ui;

import app.cashback.model.KnownApp;

/**
 * Restart lambda for accountRow; colors holds a modifier despite its name, and extraFlags holds
 * the changed flags.
 */
public final class CashbackStatusLambda implements qb.e_2 {
    public final String label;
    public final KnownApp status;
    public final boolean enabled;
    public final boolean checked;
    public final l1.s_2 colors;
    public final boolean visible;
    public final qb.a_2 onTap;
    public final int extraFlags;

    public CashbackStatusLambda(String str, KnownApp knownApp, boolean z, boolean z8, l1.s_2 modifier, boolean z9, qb.a_2 onTap, int i) {
        this.label = str;
        this.status = knownApp;
        this.enabled = z;
        this.checked = z8;
        this.colors = modifier;
        this.visible = z9;
        this.onTap = onTap;
        this.extraFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        z0.r_2 composer = (z0.r_2) obj;
        ((Integer) obj2).getClass();
        // OR-ing in 1 forces recomposition and keeps the caller's other changed bits.
        int iUpdateChangedFlags = z0.b_2.E(this.extraFlags | 1);
        CashbackScreensKt.accountRow(this.label, this.status, this.enabled, this.checked, this.colors, this.visible, this.onTap, composer, iUpdateChangedFlags);
        return cb.c0_2.a;
    }
}
