/*
 * Holds the arguments of a CashbackScreensKt.accountRow call (a label, a KnownApp, three booleans,
 * a modifier and a tap action) and repeats that call with a composer when invoked.
 */
package app.cashback.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import app.cashback.model.KnownApp;

public final class CashbackStatusLambda implements Function2 {
    public final String label;
    public final KnownApp status;
    public final boolean enabled;
    public final boolean checked;
    public final Modifier colors;
    public final boolean visible;
    public final Function0 onTap;
    public final int extraFlags;

    public CashbackStatusLambda(String str, KnownApp knownApp, boolean z, boolean z8, Modifier modifier, boolean z9, Function0 onTap, int i) {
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
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // extraFlags gets bit 0 set before updateChangedFlags, so 2 becomes 3, and 0 is always
        // passed as the final argument.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.extraFlags | 1);
        CashbackScreensKt.accountRow(this.label, this.status, this.enabled, this.checked, this.colors, this.visible, this.onTap, composer, iUpdateChangedFlags, 0);
        return Unit.INSTANCE;
    }
}
