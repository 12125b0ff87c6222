/*
 * Routes a one-argument callback to one of nine branches on a shared owner, chosen by kind at
 * construction. Each branch casts arg to the type it expects, so a mismatched argument throws
 * ClassCastException. Branches 0 and 3 return a computed value and every other branch returns
 * Unit. Several branches call owner.n() and owner.p() after changing owner state.
 */
package app.state2

import app.state2.u0_2
import app.state2.x_2

class CallbackDispatcher(
    private val owner: u0_2,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                return a0.w_2(12, owner)
            }
            1 -> {
                val value = arg as Long
                if (owner.a.a().b(value)) {
                    owner.j()
                    owner.m(null)
                }
            }
            2 -> {
                val value = arg as Long
                val comparison = owner.g()?.a
                // Each observable is cleared only when arg matches the c of its own item, so one
                // id can clear both, one, or neither.
                if (comparison != null && value == comparison.c) {
                    owner.p.value = null
                }

                val child = owner.g()?.b
                if (child != null && value == child.c) {
                    owner.q.value = null
                }

                if (owner.a.a().b(value)) {
                    owner.p()
                }
            }
            3 -> {
                val toolInfo = arg as i2.y_2
                val value = owner.j.value as r1.c_2?
                return if (value == null) {
                    null
                } else {
                    // When owner.j.value is null, branch 3 returns null before owner.l_3 is ever
                    // read.
                    val valueItem = owner.l_3 ?: v.a_2.d("Required value was null.")
                    androidx.compose.foundation.text.contextmenu.modifier.a_2.d(value, valueItem, toolInfo)
                }
            }
            4 -> {
                val toolInfo = arg as i2.y_2?
                owner.l_3 = toolInfo
                if (owner.i.value == true && owner.g() != null) {
                    val item = if (toolInfo != null) r1.b_2(toolInfo.i(0L)) else null
                    // n() and p() run only when owner.i.value is true, owner.g() is non-null and
                    // the new item differs from owner.k, so an equal item causes no refresh.
                    if (owner.k != item) {
                        owner.k = item
                        owner.n()
                        owner.p()
                    }
                }
            }
            5 -> {
                val willSettleImmediately = owner.i
                val projects = arg as q1.v_2
                // The old owner.i value is read before it is overwritten, so owner.j() runs only
                // on a true-to-false change of projects.a().
                if (!projects.a() && willSettleImmediately.value == true) {
                    owner.j()
                }
                willSettleImmediately.value = projects.a()
            }
            6 -> {
                val projects = arg as Boolean
                owner.l(projects)
            }
            7 -> {
                owner.m(arg as x_2?)
            }
            else -> {
                // Any kind other than 0 to 7 lands here.
                val value = arg as Long
                val comparison = owner.a.a().b(value)
                if (comparison) {
                    owner.m.value = Unit
                    owner.n()
                    owner.p()
                }
            }
        }
        return Unit
    }
}
