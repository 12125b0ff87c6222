/*
 * Composable callback that calls ProfileActionButton with the url, three margins, click action and
 * enabled flag captured at construction.
 */
package profile;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;

import androidx.compose.runtime.RecomposeScopeImplKt;

public final class TextButtonLambda implements Function2 {

    // Fields
    public final String url;
    /**
     * The three margins are longs passed through unchanged in the order start, end, top.
     */
    public final long startMargin;
    public final long endMargin;
    public final long topMargin;
    public final Function0 onClick;
    public final boolean enabled;

    public TextButtonLambda(String url, long startMargin, long endMargin,
            long topMargin, Function0 onClick, boolean enabled, int modifier) {
        this.url = url;
        this.startMargin = startMargin;
        this.endMargin = endMargin;
        this.topMargin = topMargin;
        this.onClick = onClick;
        this.enabled = enabled;
    }

    public Object invoke(Object composer1, Object composer) {
        Composer composer2 = (Composer) composer1;
        final int intValue = ((Integer) composer).intValue();
        // The composer comes from the first argument, and every call passes the same changed
        // flags, computed from the constant 1 through updateChangedFlags.
        final int changedFlag = RecomposeScopeImplKt.updateChangedFlags(1);

        ProfileComposablesKt.ProfileActionButton(url, startMargin, endMargin, topMargin,
                onClick, enabled, composer2, changedFlag);

        return Unit.INSTANCE;
    }
}
