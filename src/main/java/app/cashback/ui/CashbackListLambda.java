package app.cashback.ui;

import app.cashback.model.CardApplicationLedger;
import app.cashback.model.Wallet;

import java.util.List;

/**
 * Restart lambda for operationsList with three flag words: flags and flags2 carry changed bits,
 * flags3 the defaults mask.
 */
public final class CashbackListLambda implements qb.e_2 {
    public final java.util.List items;
    public final boolean enabled;
    public final Wallet summary;
    public final boolean loading;
    public final boolean visible;
    public final CardApplicationLedger header;
    public final long amount;
    public final qb.a_2 primaryAction;
    public final qb.a_2 secondaryAction;
    public final qb.a_2 tertiaryAction;
    public final qb.c_2 icon;
    public final qb.f_2 footer;
    public final qb.e_2 content;
    public final qb.c_2 bottomBar;
    public final int flags;
    public final int flags2;
    public final int flags3;

    public CashbackListLambda(List op, boolean z, Wallet wallet, boolean z8, boolean z9, CardApplicationLedger ledger, long j, qb.a_2 primaryAction, qb.a_2 secondaryAction, qb.a_2 tertiaryAction, qb.c_2 icon, qb.f_2 footer, qb.e_2 content, qb.c_2 bottomBar, int i, int i10, int i11) {
        this.items = op;
        this.enabled = z;
        this.summary = wallet;
        this.loading = z8;
        this.visible = z9;
        this.header = ledger;
        this.amount = j;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.tertiaryAction = tertiaryAction;
        this.icon = icon;
        this.footer = footer;
        this.content = content;
        this.bottomBar = bottomBar;
        this.flags = i;
        this.flags2 = i10;
        this.flags3 = i11;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        z0.r_2 composer = (z0.r_2) obj;
        ((Integer) obj2).getClass();
        // Only the first flag word gets the force bit 1; the second is passed as-is.
        int iUpdateChangedFlags = z0.b_2.E(this.flags | 1);
        int iUpdateChangedFlags2 = z0.b_2.E(this.flags2);
        CashbackScreensKt.operationsList(this.items, this.enabled, this.summary, this.loading, this.visible, this.header, this.amount, this.primaryAction, this.secondaryAction, this.tertiaryAction, this.icon, this.footer, this.content, this.bottomBar, composer, iUpdateChangedFlags, iUpdateChangedFlags2, this.flags3);
        return cb.c0_2.a;
    }
}
