package app.onboarding2

/** Input from the onboarding pages: a page was shown, or onboarding was left. */
interface OnboardingEvent
