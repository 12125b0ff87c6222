/*
 * Captures every argument of CashbackScreensKt.operationsList, from the operations list and wallet
 * to the actions and slot lambdas, and calls it again with a composer when invoked. The three int
 * masks are each passed on differently, so their order in the constructor must match the call.
 */
package app.cashback.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import app.cashback.model.CardApplicationLedger;
import app.cashback.model.Wallet;

import java.util.List;

public final class CashbackListLambda implements Function2 {
    public final java.util.List items;
    public final boolean enabled;
    public final Wallet summary;
    public final boolean loading;
    public final boolean visible;
    public final CardApplicationLedger header;
    public final long amount;
    public final Function0 primaryAction;
    public final Function0 secondaryAction;
    public final Function0 tertiaryAction;
    public final Function1 icon;
    public final Function2 footer;
    public final Function2 content;
    public final Function1 bottomBar;
    public final int flags;
    public final int flags2;
    public final int flags3;

    /**
     * Arguments map to fields in the same order; the last three ints become flags, flags2 and
     * flags3.
     */
    public CashbackListLambda(List op, boolean z, Wallet wallet, boolean z8, boolean z9, CardApplicationLedger ledger, long j, Function0 primaryAction, Function0 secondaryAction, Function0 tertiaryAction, Function1 icon, Function2 footer, Function2 content, Function1 bottomBar, int i, int i10, int i11) {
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
        // The Integer argument is only null-checked on the next line; the masks come from the
        // captured fields.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only the first mask gets bit 0 set before updateChangedFlags, so 8 becomes 9. flags2
        // goes through updateChangedFlags without that bit, and flags3 is passed raw.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags2);
        CashbackScreensKt.operationsList(this.items, this.enabled, this.summary, this.loading, this.visible, this.header, this.amount, this.primaryAction, this.secondaryAction, this.tertiaryAction, this.icon, this.footer, this.content, this.bottomBar, composer, iUpdateChangedFlags, iUpdateChangedFlags2, this.flags3);
        return Unit.INSTANCE;
    }
}
