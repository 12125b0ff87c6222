package wrappers

/** The object [app.lambdas.StateAction] kind 25 builds around the callback its state holds. */
class CallbackWrapper(@JvmField val callback: Function1<Any?, Any?>)
