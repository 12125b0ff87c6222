/*
 * Binds a fixed slot index and content through a SlotProvider whenever it is invoked as a
 * composable callback.
 */
package app.lambdas;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;

public final class GuardedCall implements Function2 {
    public final int slot;
    public final SlotProvider owner;
    public final Object content;


    @Override
    public final Object invoke(Object arg1, Object arg2) {
        Composer composer = (Composer) arg1;
        int changed = ((Number) arg2).intValue();
        // Binds unless the low two flag bits equal 2 and the composer is skipping, in which case
        // it skips to the group end; the bind always gets 0 as its flags.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            SlotProvider t = this.owner;
            int i = this.slot;
            Object obj = this.content;
            t.bind(i, obj, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }


    public GuardedCall(int i, SlotProvider obj, Object obj2) {
        this.slot = i;
        this.owner = obj;
        this.content = obj2;
    }

}
