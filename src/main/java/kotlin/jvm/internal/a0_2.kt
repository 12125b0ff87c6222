package kotlin.jvm.internal

import android.net.ConnectivityManager

class a0_2 {
    @JvmField
    val a: ArrayList<Any>

    constructor(initialCapacity: Int) {
        a = ArrayList(initialCapacity)
    }

    constructor(trackers: x5.h_2) {
        v5.j_2.a
        // The second tracker uses the single-argument form, unlike the others, which pass 0 and 2.
        val list = arrayListOf<Any>(w5.b_2(trackers.b, 0), w5.b_2(trackers.c), w5.b_2(trackers.d, 2))

        val context = trackers.a
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        list.add(v5.e_2(connectivityManager))
        a = list
    }

    constructor(kind: Int, flag: Boolean) {
        a = when (kind) {
            3 -> ArrayList(32)
            else -> ArrayList(20)
        }
    }

    fun b(name: String, value: String) {
        require(name.isNotEmpty()) { "name is empty" }
        for (i in name.indices) {
            val c = name[i]
            // A header name may contain only printable ASCII from '!' to '~', so spaces and
            // control characters are rejected.
            require(c in '!'..'~') {
                vc.b_2.h("Unexpected char %#04x at %d in header name: %s", c.code, i, name)
            }
        }
        a(name, value)
    }

    /**
     * Entries are stored flat as name, value pairs. The value is trimmed, but the name is not
     * checked here.
     */
    fun a(name: String, value: String) {
        a.add(name)
        a.add(value.trim())
    }

    fun n(name: String) {
        var i = 0
        while (i < a.size) {
            // Names are compared ignoring case, and every matching pair is removed, not only the
            // first.
            if (name.equals(a[i] as String, ignoreCase = true)) {
                a.removeAt(i) // name
                a.removeAt(i) // value
                // The index is moved back two so that, after the += 2 below, it lands on the pair
                // that shifted into this slot.
                i -= 2
            }
            i += 2
        }
    }

    fun c(): uc.s_2 {
        return uc.s_2(a.toArray(arrayOf<String>()))
    }

    fun k(x0: Float, y0: Float) {
        a.add(y1.o_2(x0, y0))
    }

    fun i(x: Float, y: Float) {
        a.add(y1.n_2(x, y))
    }

    fun j(dx: Float, dy: Float) {
        a.add(y1.v_2(dx, dy))
    }

    fun l(ax: Float, ay: Float, bx: Float, by: Float) {
        a.add(y1.q_2(ax, ay, bx, by))
    }

    fun m(dx1: Float, dy1: Float, dx2: Float, dy2: Float) {
        a.add(y1.y_2(dx1, dy1, dx2, dy2))
    }

    fun e(tmpX1: Float, tmpY1: Float, tmpX2: Float, tmpY2: Float, tmpX3: Float, tmpY3: Float) {
        a.add(y1.l_2(tmpX1, tmpY1, tmpX2, tmpY2, tmpX3, tmpY3))
    }

    fun f(tmpX1: Float, tmpY1: Float, tmpX2: Float, tmpY2: Float, tmpX3: Float, tmpY3: Float) {
        a.add(y1.t_2(tmpX1, tmpY1, tmpX2, tmpY2, tmpX3, tmpY3))
    }

    fun o(y: Float) {
        a.add(y1.b0_2(y))
    }

    fun p(dy: Float) {
        a.add(y1.a0_2(dy))
    }

    fun g(x: Float) {
        a.add(y1.m_2(x))
    }

    fun h(dx: Float) {
        a.add(y1.u_2(dx))
    }

    fun d() {
        a.add(y1.k_2.c)
    }
}
