/*
 * Maps a single value to a result picked by caseIndex, as a plain function object. Most cases read
 * one field of a v9.l_2 or a PostHogEvent, or build an object from a list of saved parts. Others
 * ignore their input after a type check and return a fixed constant. Casts are unchecked, so a
 * value of the wrong type throws ClassCastException.
 */
package app.compose

import com.posthog.PostHogEvent
import v2.g_2
import v2.o0_2

public class ReplayMapper(
    @JvmField public val caseIndex: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val elements = value as List<Any?>
                // A stored `false` or null means the saved part was empty.
                TextFieldValue(
                    text =
                        elements[0].let {
                            // A non-empty part goes through the function held in v2.c0_2.a.c; the
                            // selection below uses v2.c0_2.p.c the same way.
                            if (it == false || it == null) null else (v2.c0_2.a.c as (Any) -> Any?)(it) as g_2?
                        }!!,
                    selection =
                        elements[1].let {
                            if (it == false || it == null) null else (v2.c0_2.p.c as (Any) -> Any?)(it) as o0_2?
                        }!!,
                    composition = null,
                )
            }
            // Formats the byte as two lowercase hex digits, and a negative byte gets 256 added
            // first: 10 gives "0a", -1 gives "ff".
            1 -> "%02x".format(value as Byte)
            2 -> {
                val elements = value as List<Any?>
                // Element 0 must be an Int and element 1 a Float; the whole list is also passed to
                // b0.b_2.
                b0.c_2(elements[0] as Int, elements[1] as Float, b0.b_2(0, elements))
            }
            3 ->
                true
            // A safe cast: any other type gives null instead of throwing.
            4 -> value as? bc.v_2
            5 ->
                false
            6 -> ((value as v9.l_2).f)
            7 -> ((value as v9.l_2).g)
            8 -> ((value as v9.l_2).k)
            9 -> {
                value as PostHogEvent
                // The cast only checks the type; the result is always "snapshot".
                return "snapshot"
            }

            10 -> (value as PostHogEvent).isFatalExceptionEvent()
            11 -> ((value as v9.l_2).h)
            12 -> {
                (value as v9.l_2).o
                // The property o is read but not used; the result is always 50. Cases 18 to 20
                // work the same way with 20, 1000 and 30.
                50
            }

            13 -> ((value as v9.l_2).f)
            14 -> ((value as v9.l_2).g)
            15 -> ((value as v9.l_2).k)
            // Prefixes the event name, so an event named "x" gives "Event x".
            16 -> ("Event " + (value as PostHogEvent).event)
            17 -> (value as PostHogEvent).isFatalExceptionEvent()
            18 -> {
                (value as v9.l_2).o
                20
            }

            19 -> {
                (value as v9.l_2).o
                1000
            }

            20 -> {
                (value as v9.l_2).o
                30
            }

            21 -> {
                (value as ga.a_2)
                return "log"
            }

            22 -> ((value as v9.l_2).h)
            23 -> {
                // The call is made for its side effect; the mapper then returns Unit.
                s2.t_2.j.a(value as s2.k_2, s2.e_2(0))
                Unit
            }

            24 ->
                Unit
            // Cases 25, 27 and the default call y; cases 26 and 28 call z.
            25 -> jd.b_2.y(value as n.n_2)
            26 -> jd.b_2.z(value as n.n_2)
            27 -> jd.b_2.y(value as n.n_2)
            28 -> jd.b_2.z(value as n.n_2)
            else -> jd.b_2.y(value as n.n_2)
        }
    }
}
