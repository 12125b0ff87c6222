/*
 * No-argument action that routes one step in one of two ways. When flag is true it reports
 * StepFinished(step, not skipped) to callback; otherwise it passes step + 1 to fallback. For
 * example, step 2 with flag false sends 3 to fallback. It always returns Unit.
 */
package app.onboarding2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BranchAction implements Function0 {
    public final Function1 callback;
    public final int step;
    public final Function1 fallback;
    public final boolean flag;

    public BranchAction(boolean flag, Function1 callback, int step, Function1 fallback) {
        this.flag = flag;
        this.callback = callback;
        this.step = step;
        this.fallback = fallback;
    }

    @Override
    public final Object invoke() {
        Object result;
        Function1 target;
        if (this.flag) {
            result = new StepFinished(this.step, false);
            target = this.callback;
        } else {
            result = this.step + 1;
            target = this.fallback;
        }
        // Only the chosen function is called, and exactly once.
        target.invoke(result);
        return Unit.INSTANCE;
    }
}
