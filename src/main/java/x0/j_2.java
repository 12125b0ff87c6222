/*
 * Re-runs PullToRefreshBox from captured arguments when Compose invokes this lambda with a
 * Composer. The constructor stores seven values in fields a to g, and invoke forwards them in that
 * order, then returns Unit.
 */
package x0;

import androidx.compose.material3.pulltorefresh.PullToRefreshKt;
import androidx.compose.material3.pulltorefresh.PullToRefreshState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Recomposition lambda that calls PullToRefreshBox again with the captured arguments.
 */
public final class j_2 implements Function2 {
    public final boolean a;
    public final Function0 b;
    public final Modifier c;
    public final PullToRefreshState d;
    public final Alignment e;
    public final Function3 f;
    public final ComposableLambdaImpl g;

    /**
     * The fields follow the PullToRefreshBox argument order, so swapping two assignments would
     * pass values to the wrong parameters.
     */
    public j_2(boolean checked, Function0 onToggle, Modifier modifier, PullToRefreshState slider, Alignment interaction, Function3 content, ComposableLambdaImpl shape, int flags) {
        this.a = checked;
        this.b = onToggle;
        this.c = modifier;
        this.d = slider;
        this.e = interaction;
        this.f = content;
        this.g = shape;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // getClass on the second argument throws if it is null; its value is not otherwise read.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The changed flags come from a fixed constant, not from the incoming Integer.
        int changed = RecomposeScopeImplKt.updateChangedFlags(1572865);

        // The cast lets g be passed where PullToRefreshBox expects a Function3.
        PullToRefreshKt.PullToRefreshBox(this.a,
                this.b,
                this.c,
                this.d,
                this.e,
                this.f,
                (Function3) this.g,
                composer,
                changed,
                0);

        return Unit.INSTANCE;
    }
}
