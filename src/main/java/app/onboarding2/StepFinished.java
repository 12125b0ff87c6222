/*
 * Event saying onboarding ended at exitStep, with skipped telling whether it ended by skipping.
 * Equality needs both fields to match.
 */
package app.onboarding2;

public final class StepFinished implements OnboardingEvent {
    public final int exitStep;
    public final boolean skipped;

    public StepFinished(int exitStep, boolean z) {
        this.exitStep = exitStep;
        this.skipped = z;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StepFinished)) {
            return false;
        }
        StepFinished finished = (StepFinished) other;
        if (this.exitStep != finished.exitStep) {
            return false;
        }
        return this.skipped == finished.skipped;
    }

    @Override
    public final int hashCode() {
        // The result is 31 × exitStep plus the Boolean hash (1231 for true, 1237 for false). For
        // example, exitStep 2 with skipped false gives 62 + 1237 = 1299.
        return Boolean.hashCode(this.skipped) + (Integer.hashCode(this.exitStep) * 31);
    }

    @Override
    public final String toString() {
        // The text starts with "Finished" and not with the class name.
        return "Finished(exitStep=" + this.exitStep + ", skipped=" + this.skipped + ")";
    }
}
