/*
 * Captures the arguments of a routeContent call so that the composable can run again with a new
 * Composer. invoke passes the arguments back unchanged except for the changed flags, and returns
 * Unit.
 */
package app.compose2;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import l1.s_2;
import qb.f_2;

// Restarts the route content composable with the captured arguments.
public final class RouteContent implements Function2 {
    public final String route;
    public final s_2 modifier;
    public final Function0 onAction;
    public final f_2 content;
    public final int changed;
    public final int defaults;

    public RouteContent(String route, s_2 modifier, Function0 onAction, f_2 content, int changed, int defaults) {
        this.route = route;
        this.modifier = modifier;
        this.onAction = onAction;
        this.content = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerValue, Object changedValue) {
        Composer composer = (Composer) composerValue;
        // The low bit is set before z0.b_2.E sees the value, so a captured changed of 6 becomes 7.
        // The flags come only from the captured value, not from the second invoke argument.
        int flags = z0.b_2.E(this.changed | 1);
        RouteContentKt.routeContent(this.route, this.modifier, this.onAction, this.content, composer, flags, this.defaults);
        return Unit.INSTANCE;
    }
}
