/*
 * No-argument action that sends one of two results to the same callback: the previous step number
 * for mode 0, or a skipped StepFinished for the current step for any other mode.
 */
package app.onboarding2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class NavigateAction implements Function0 {
    public final Function1 callback;
    // 0: go back one step; otherwise: finish as skipped
    public final int mode;
    public final int step;

    public NavigateAction(int step, int mode, Function1 callback) {
        this.mode = mode;
        this.callback = callback;
        this.step = step;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                {
                    // Nothing bounds this from below, so step 0 sends -1.
                    Integer prevStep = this.step - 1;
                    this.callback.invoke(prevStep);
                    break;
                }
            default:
                {
                    // The true flag marks the exit as a skip. Mode values 1, 2 and so on all land
                    // here.
                    StepFinished result = new StepFinished(this.step, true);
                    this.callback.invoke(result);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
