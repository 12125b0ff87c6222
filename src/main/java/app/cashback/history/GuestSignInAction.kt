package app.cashback.history

import app.cashback2.SignInPressed
import app.cashback2.TaskEvent

/** A guest's sign-in link on the cashback screens (the click action of kind 13): opens sign-in. */
class GuestSignInAction(
    private val callbacks: (TaskEvent) -> Unit,
    val kind: Int,
) : () -> Unit {
    override fun invoke() = callbacks(SignInPressed)
}
