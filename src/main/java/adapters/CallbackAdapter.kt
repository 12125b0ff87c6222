package adapters

/** The object [app.lambdas.StateAction]'s default kind builds around the callback its state holds. */
class CallbackAdapter(@JvmField val callback: Function1<Any?, Any?>)
