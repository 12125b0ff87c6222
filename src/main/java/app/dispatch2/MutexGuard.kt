package app.dispatch2

import app.support.ValueBox
import java.util.concurrent.atomic.AtomicInteger

class MutexGuard(name: String)
{
  val mutex = kc.c_2()
  val counter = ValueBox(4)
  fun activeCount(): Int? = (counter.value as AtomicInteger).get()
  suspend fun <T> withMutex(action: suspend () -> T): T {
    val lock: kc.a_2 = mutex
    // The lock is taken before try, so a failed acquisition never releases a lock it does not
    // hold.
    mutex.d()
    try {
      return action()
    } finally {
      lock.c(null)
    }
  }
  // runs the action whether or not the lock was free; releases it only when it was taken
  suspend fun <T> withOwnedMutex(action: suspend (Boolean) -> T): T {
    val lock: kc.a_2 = mutex
    val owner = mutex.g()
    try {
      return action(owner)
    } finally {
      if (owner) lock.c(null)
    }
  }
  val scope = LambdaFlow(FlowBody(2, 0, null))
}
