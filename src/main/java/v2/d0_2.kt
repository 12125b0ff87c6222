package v2

import androidx.compose.animation.core.Animatable
import x0.t_2

/** Restore half of x0.t_2's Saver: kind 12 rebuilds the state at the saved pull distance. */
class d0_2(@JvmField val kind: Int) : (Any?) -> Any {
    override fun invoke(value: Any?): Any = t_2(Animatable(value as Float))
}
