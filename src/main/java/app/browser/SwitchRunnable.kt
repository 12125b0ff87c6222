package app.browser

/**
 * A queued task of [SerialExecutor] (kind 0, the only kind it builds): runs [command], then,
 * even when it throws, hands the executor its next task under the executor's lock.
 */
class SwitchRunnable(val kind: Int, val executor: SerialExecutor, val command: Runnable) : Runnable {
    override fun run() {
        try {
            command.run()
        } finally {
            synchronized(executor.lock) { executor.scheduleNext() }
        }
    }
}
