package app.auth.email

/** Input from the email field. */
interface EmailEvent

/** Input from the promo code field. */
interface PromoEvent : EmailEvent

/** The promo section's check state: hidden, idle, checking, or a result (CheckValid, CheckFailed). */
sealed interface PromoCheckResult

data object PromoPhaseHidden : PromoCheckResult

data object PromoPhaseIdle : PromoCheckResult

data object PromoPhaseChecking : PromoCheckResult

/** The continue button was tapped: ask for a code for the entered email. */
data object SubmitClicked : EmailEvent

/** The back arrow was tapped. */
data object BackClicked : EmailEvent

/** The privacy consent line was tapped. */
data object PrivacyClicked : EmailEvent

/** The promo section was opened or closed. */
data object PromoToggled : PromoEvent

/** The promo code was submitted for checking. */
data object PromoApplied : PromoEvent
