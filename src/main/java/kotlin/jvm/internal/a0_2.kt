/*
 * Keeps one untyped list that is filled in one of three ways: with WorkManager constraint
 * controllers built from Trackers, with alternating header names and values that c turns into
 * okhttp3 Headers, or with Compose vector path nodes from the drawing methods. c requires every
 * element to be a String, so an instance that holds path nodes cannot produce Headers.
 */
package kotlin.jvm.internal

import android.net.ConnectivityManager

class a0_2 {
    @JvmField
    val a: ArrayList<Any>

    constructor(initialCapacity: Int) {
        a = ArrayList(initialCapacity)
    }

    constructor(trackers: androidx.work.impl.constraints.trackers.Trackers) {
        // Charging, battery-not-low and storage-not-low controllers, then the network-request one.
        val list = arrayListOf<Any>(androidx.work.impl.constraints.controllers.BatteryChargingController(trackers.batteryChargingTracker), androidx.work.impl.constraints.controllers.BatteryNotLowController(trackers.batteryNotLowTracker), androidx.work.impl.constraints.controllers.StorageNotLowController(trackers.storageNotLowTracker))

        val context = trackers.context
        // "connectivity" is the name held by Context.CONNECTIVITY_SERVICE.
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        list.add(androidx.work.impl.constraints.NetworkRequestConstraintController(connectivityManager))
        a = list
    }

    /**
     * Kind 3 starts the list with capacity 32 and any other kind with 20; capacity does not cap
     * the size.
     */
    constructor(kind: Int, flag: Boolean) {
        a = when (kind) {
            3 -> ArrayList(32)
            else -> ArrayList(20)
        }
    }

    /**
     * The name must be non-empty, and each char must be printable ASCII from '!' to '~'. For
     * example, "X Id" fails at index 1 and reports 0x20. The value is not checked.
     */
    fun b(name: String, value: String) {
        require(name.isNotEmpty()) { "name is empty" }
        for (i in name.indices) {
            val c = name[i]
            require(c in '!'..'~') {
                okhttp3.internal.format("Unexpected char %#04x at %d in header name: %s", c.code, i, name)
            }
        }
        a(name, value)
    }

    /**
     * Names stay at even indices and values at odd ones; only the value is trimmed.
     */
    fun a(name: String, value: String) {
        a.add(name)
        a.add(value.trim())
    }

    /**
     * After a matching pair is removed, the next pair shifts into index i, so stepping i back by 2
     * rechecks that slot. For example, [A,1,a,2,B,3] with "a" becomes [B,3].
     */
    fun n(name: String) {
        var i = 0
        while (i < a.size) {
            if (name.equals(a[i] as String, ignoreCase = true)) {
                a.removeAt(i) // name
                a.removeAt(i) // value
                i -= 2
            }
            i += 2
        }
    }

    fun c(): okhttp3.Headers {
        return okhttp3.Headers.headersOf(*a.map { it as String }.toTypedArray())
    }

    /**
     * Each path method appends one PathNode in call order; relative nodes take offsets from the
     * current point.
     */
    fun k(x0: Float, y0: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.MoveTo(x0, y0))
    }

    fun i(x: Float, y: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.LineTo(x, y))
    }

    fun j(dx: Float, dy: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.RelativeLineTo(dx, dy))
    }

    /**
     * (ax, ay) is the second control point; the first is the reflection of the previous curve's
     * control point.
     */
    fun l(ax: Float, ay: Float, bx: Float, by: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.ReflectiveCurveTo(ax, ay, bx, by))
    }

    fun m(dx1: Float, dy1: Float, dx2: Float, dy2: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.RelativeReflectiveCurveTo(dx1, dy1, dx2, dy2))
    }

    fun e(tmpX1: Float, tmpY1: Float, tmpX2: Float, tmpY2: Float, tmpX3: Float, tmpY3: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.CurveTo(tmpX1, tmpY1, tmpX2, tmpY2, tmpX3, tmpY3))
    }

    fun f(tmpX1: Float, tmpY1: Float, tmpX2: Float, tmpY2: Float, tmpX3: Float, tmpY3: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.RelativeCurveTo(tmpX1, tmpY1, tmpX2, tmpY2, tmpX3, tmpY3))
    }

    fun o(y: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.VerticalTo(y))
    }

    fun p(dy: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.RelativeVerticalTo(dy))
    }

    fun g(x: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.HorizontalTo(x))
    }

    fun h(dx: Float) {
        a.add(androidx.compose.ui.graphics.vector.PathNode.RelativeHorizontalTo(dx))
    }

    /**
     * Closes the current subpath back to its start point.
     */
    fun d() {
        a.add(androidx.compose.ui.graphics.vector.PathNode.Close)
    }
}
