/*
 * Immutable UI state holding whether onboarding is finishing. Equality uses only that flag, so a
 * MutableStateFlow treats a new state with the same flag as no change and does not emit it.
 */
package app.onboarding2;

public final class OnboardingUiState {
    public final boolean finishing;

    public OnboardingUiState(boolean finishing) {
        this.finishing = finishing;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || ((other instanceof OnboardingUiState) && this.finishing == ((OnboardingUiState) other).finishing);
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.finishing);
    }

    @Override
    public final String toString() {
        return "OnboardingUiState(finishing=" + this.finishing + ")";
    }
}
