/*
 * Keeps the arguments of a CashbackScreensKt.contentCard call and repeats that call when invoked
 * with a composer, so the card can be composed again from the same inputs.
 */
package app.cashback.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function3;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class CashbackHeaderLambda implements Function2 {
    public final Modifier modifier;
    public final float width;
    public final float height;
    public final Function3 shape;
    public final int padding;
    public final int spacing;

    public CashbackHeaderLambda(Modifier modifier, float width, float height, Function3 shape, int padding, int spacing) {
        this.modifier = modifier;
        this.width = width;
        this.height = height;
        this.shape = shape;
        this.padding = padding;
        this.spacing = spacing;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // padding serves as the changed mask with bit 0 forced on, so 6 becomes 7 before
        // updateChangedFlags. spacing is passed unchanged as the last argument.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.padding | 1);
        CashbackScreensKt.contentCard(this.modifier, this.width, this.height, this.shape, composer, iUpdateChangedFlags, this.spacing);
        return Unit.INSTANCE;
    }
}
