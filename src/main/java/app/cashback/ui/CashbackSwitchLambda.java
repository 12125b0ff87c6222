/*
 * Serves two composable calls chosen by kind: kind 0 draws CashbackScreensKt.staleBanner and any
 * other kind draws CashbackScreenKt.headerWithSignIn, both with the captured boolean and callback.
 * The callback is stored as a plain Function and cast to Function0 or Function1 per branch, so it
 * must match the kind.
 */
package app.cashback.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.cashback2.CashbackScreenKt;

public final class CashbackSwitchLambda implements Function2 {
    public final int kind;
    public final boolean enabled;
    public final Function callback;
    public final int changed;

    /**
     * kind comes from the last argument, not the first; the third argument is the changed mask.
     */
    public CashbackSwitchLambda(boolean z, Function callback, int i, int i10) {
        this.kind = i10;
        this.enabled = z;
        this.callback = callback;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Both branches set bit 0 of changed before updateChangedFlags, so 0 becomes 1.
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                CashbackScreensKt.staleBanner(this.enabled, (Function0) this.callback, composer2, iUpdateChangedFlags2);
                break;
            default:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                CashbackScreenKt.headerWithSignIn(this.enabled, (Function1) this.callback, composer, iUpdateChangedFlags);
                break;
        }
        return Unit.INSTANCE;
    }
}
