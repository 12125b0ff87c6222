/*
 * Stores the arguments of a CashbackScreensKt.clickableLink call (title, modifier, two ints and a
 * click action) and repeats that call with a composer when invoked.
 */
package app.cashback.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class CashbackRowLambda implements Function2 {
    public final String title;
    public final Modifier font;
    public final int maxLines;
    public final int overflow;
    public final Function0 onClick;
    public final int flags;
    public final int extra;

    public CashbackRowLambda(String str, Modifier modifier, int i, int i10, Function0 onClick, int i11, int i12) {
        this.title = str;
        this.font = modifier;
        this.maxLines = i;
        this.overflow = i10;
        this.onClick = onClick;
        this.flags = i11;
        this.extra = i12;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // flags gets bit 0 set before updateChangedFlags, so 0 enters as 1; extra is handed on
        // untouched as the final argument.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        CashbackScreensKt.clickableLink(this.title, this.font, this.maxLines, this.overflow, this.onClick, composer, iUpdateChangedFlags, this.extra);
        return Unit.INSTANCE;
    }
}
