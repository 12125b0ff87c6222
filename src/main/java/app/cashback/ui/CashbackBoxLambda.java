/*
 * Replays one of two composable calls, chosen by kind, which each constructor fixes. Kind 0 draws
 * CashbackScreensKt.cardRow for a card and its application ledger; kind 1 calls g3_2.f. Both kinds
 * share the same fields, so target, source and fallback are loosely typed and cast back to what
 * the matching constructor stored.
 */
package app.cashback.ui;

import app.cashback.model.CardApplicationLedger;
import app.cashback.model.CashbackCard;
import compose.ui.d2_2;
import compose.ui.g3_2;

public final class CashbackBoxLambda implements qb.e_2 {
    public final int kind;
    public final Object target;
    public final Object source;
    public final long anchor;
    public final qb.a_2 action;
    public final cb.e_2 fallback;
    public final int flags;

    /**
     * Sets kind 0. fallback is kept in the cb.e_2 field and cast back to qb.a_2 when cardRow is
     * called.
     */
    public CashbackBoxLambda(CashbackCard card, CardApplicationLedger ledger, long j, qb.a_2 action, qb.a_2 fallback, int i) {
        this.kind = 0;
        this.target = card;
        this.source = ledger;
        this.anchor = j;
        this.action = action;
        this.fallback = fallback;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                z0.r_2 composer2 = (z0.r_2) obj;
                ((Integer) obj2).intValue();
                // flags | 1 sets bit 0 before z0.b_2.E is applied, so flags 4 enters as 5.
                int iUpdateChangedFlags2 = z0.b_2.E(this.flags | 1);
                CashbackScreensKt.cardRow((CashbackCard) this.target, (CardApplicationLedger) this.source, this.anchor, this.action, (qb.a_2) this.fallback, composer2, iUpdateChangedFlags2);
                break;
            default:
                z0.r_2 composer = (z0.r_2) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags = z0.b_2.E(this.flags | 1);
                g3_2.f(this.action, this.anchor, (d2_2) this.target, (o.c_2) this.source, (h1.d_2) this.fallback, composer, iUpdateChangedFlags);
                break;
        }
        return cb.c0_2.a;
    }

    /**
     * Sets kind 1. target, source and fallback now hold a d2_2, an o.c_2 and an h1.d_2, matching
     * the casts used in the kind 1 branch.
     */
    public CashbackBoxLambda(qb.a_2 action, long j, d2_2 target, o.c_2 source, h1.d_2 fallback, int i) {
        this.kind = 1;
        this.action = action;
        this.anchor = j;
        this.target = target;
        this.source = source;
        this.fallback = fallback;
        this.flags = i;
    }
}
