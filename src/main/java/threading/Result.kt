package threading

/** The main thread, cached on first use by the main-thread checks. */
@JvmField
var mainThread: Thread? = null
