package app.notifications

/**
 * Small lambdas of the notification screens, chosen by [kind]. Kind 0 is the primer dialog's
 * dismiss request: it does nothing, so the primer closes only through its button.
 */
class NotificationLambda(@JvmField val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> Unit
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
