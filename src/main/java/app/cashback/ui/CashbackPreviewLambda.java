/*
 * Calls CashbackScreensKt.drawProgress with the two captured floats whenever invoked with a
 * composer.
 */
package app.cashback.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class CashbackPreviewLambda implements Function2 {
    public final float offsetX;
    public final float offsetY;

    public CashbackPreviewLambda(float f, float f10, int i) {
        this.offsetX = f;
        this.offsetY = f10;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The mask is always updateChangedFlags(1) and the last argument is always 0, whatever was
        // passed to the constructor.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(1);
        CashbackScreensKt.drawProgress(this.offsetX, this.offsetY, composer, iUpdateChangedFlags, 0);
        return Unit.INSTANCE;
    }
}
