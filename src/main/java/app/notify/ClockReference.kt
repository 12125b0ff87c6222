/*
 * Exposes the system wall-clock time, in epoch milliseconds, as a function value.
 */
package app.notify

internal object ClockReference {
    val CURRENT_TIME: () -> Long = System::currentTimeMillis
}
