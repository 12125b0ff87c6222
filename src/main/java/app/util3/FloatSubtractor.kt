/*
 * Acts as a (Float) -> Unit callback that subtracts each value it receives from a shared
 * Ref.FloatRef and passes the new remainder to onUpdate.
 */
package app.util3

import kotlin.jvm.internal.Ref

class FloatSubtractor(
    val remaining: Ref.FloatRef,
    val onUpdate: (Float) -> Unit,
    val kind: Int,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        when (kind) {
            0 -> {
                remaining.element -= value
                onUpdate(remaining.element)
            }
            else -> {
                remaining.element -= value
                onUpdate(remaining.element)
            }
        }
    }
}
