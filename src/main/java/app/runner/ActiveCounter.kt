package app.runner

import java.util.concurrent.atomic.AtomicInteger

/** The number of jobs still running; `app.ui3.SuspendFlagSetter` kind 1 takes one off as each completes. */
class ActiveCounter {
    val count = AtomicInteger()
}
