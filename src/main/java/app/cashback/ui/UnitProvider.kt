package app.cashback.ui

/**
 * The kind-0 branch of app/cashback/ui/ValueSwitchProvider (which stays out of the build: see
 * README): yields Unit, so as a callback it does nothing.
 */
class UnitProvider : () -> Any? {
    override fun invoke(): Any? = Unit
}
