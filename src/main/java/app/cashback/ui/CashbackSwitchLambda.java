package app.cashback.ui;

import app.cashback2.CashbackScreenKt;

/**
 * Shared restart lambda: kind 0 recomposes staleBanner, any other kind recomposes
 * headerWithSignIn.
 */
public final class CashbackSwitchLambda implements qb.e_2 {
    public final int kind;
    public final boolean enabled;
    public final cb.e_2 callback;
    public final int changed;

    /**
     * Argument order differs from field order: the third argument is the changed flags, the fourth
     * the kind.
     */
    public CashbackSwitchLambda(boolean z, cb.e_2 callback, int i, int i10) {
        this.kind = i10;
        this.enabled = z;
        this.callback = callback;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                z0.r_2 composer2 = (z0.r_2) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags2 = z0.b_2.E(this.changed | 1);
                // The callback is cast to the type each kind needs, so a callback of the wrong
                // type fails here with ClassCastException.
                CashbackScreensKt.staleBanner(this.enabled, (qb.a_2) this.callback, composer2, iUpdateChangedFlags2);
                break;
            default:
                z0.r_2 composer = (z0.r_2) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags = z0.b_2.E(this.changed | 1);
                CashbackScreenKt.headerWithSignIn(this.enabled, (qb.c_2) this.callback, composer, iUpdateChangedFlags);
                break;
        }
        return cb.c0_2.a;
    }
}
