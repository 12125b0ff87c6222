package app.onboarding2;

import base.Unit;
import functions.Action;
import functions.Function1;

public final class NavigateAction implements Action {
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
                    // Sends the previous step index as a boxed Integer. From step 0 this is -1.
                    Integer prevStep = this.step - 1;
                    this.callback.invoke(prevStep);
                    break;
                }
            default:
                {
                    // Any nonzero mode finishes at the current step with skipped set to true.
                    StepFinished result = new StepFinished(this.step, true);
                    this.callback.invoke(result);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
