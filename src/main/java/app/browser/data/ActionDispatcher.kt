/*
 * Dispatches on kind to one of many unrelated one-argument behaviours: clearing the tabs table,
 * setting JsonSettings flags, reacting to a tab's lastUsed change, running a Function0, or
 * converting between packed 64-bit values and Vector1f or Vector2f, and between Bounds and RectF2.
 * Float pairs pack as raw IEEE bits with x in the high 32 bits and y in the low 32, while integer
 * pairs pack as two 32-bit ints in the same halves. Kinds 3, 24, 25, 28 and the else branch only
 * cast and return Unit.
 */
package app.browser.data

import androidx.sqlite.SQLiteConnection
import app.compose.ComposeHolder
import app.core.CoreValue
import app.core.RectF2
import app.core.TabConstants
import app.core.TouchEmitter
import app.core.Vector1f
import app.core.Vector2f
import draw.DrawScope
import geometry.Bounds
import geometry.FocusEvent
import geometry.PackedOffset
import json.JsonSettings
import layout.PlacementScope
import snapshot.Scheduler
import units.PackedIntOffset
import units.PackedIntSize
import units.PackedPoint
import units.Scalar
import kotlin.math.roundToLong

// Each kind is an independent callback; values are packed into or unpacked from vectors where needed.
class ActionDispatcher(val kind: Int) : Function1<Any?, Any?> {
    /**
     * Kind is fixed at construction; each call casts value to the type its branch expects, so a
     * value of another type throws ClassCastException.
     */
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            val connection = value as SQLiteConnection
            // The statement is closed in finally, so it is released even when step throws.
            val statement = connection.prepare("DELETE FROM tabs")
            try {
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
        1 -> { (value as JsonSettings).commonFlag = true; Unit }
        2 -> { val b = value as JsonSettings; b.commonFlag = true; b.extraFlag = true; Unit }
        3 -> { value as CoreValue; Unit }
        4 -> {
            val tab = value as TouchEmitter
            val now = TabConstants.changeCallback
            // Observing may change lastUsed, so the value is read before and after and the rest
            // runs only if it moved.
            val oldLastUsed = tab.lastUsed
            (TabConstants.lazyObserver.value as Scheduler).observe(tab, now, tab.scroll)
            val newLastUsed = tab.lastUsed
            if (oldLastUsed != newLastUsed) {
                val nav = tab.navigation
                if (nav != null) {
                    // A deadline after the new lastUsed hides the tab. Otherwise, with nothing
                    // pending, elapsed is the unfinished fraction of progress times lastUsed:
                    // progress 0.25 and lastUsed 1000 give 750.
                    if (nav.deadline > newLastUsed) {
                        tab.onHidden()
                    } else {
                        nav.lastSeen = newLastUsed
                        if (nav.pending == null) {
                            nav.elapsed = ((1.0 - nav.progress.valueAt(0)) * tab.lastUsed).roundToLong()
                        }
                    }
                } else if (newLastUsed != 0L) {
                    tab.onShown()
                }
            }
            Unit
        }
        5 -> { (value as Function0<*>).invoke(); Unit }
        6 -> Vector1f((value as Float))
        7 -> Vector1f((value as Int).toFloat())
        8 -> (value as Vector1f).value.toInt()
        9 -> { val s = value as Scalar; Vector1f(s.value) }
        10 -> { val a = (value as Vector1f).value; Scalar(a) }
        // Shifting right moves x's bits down, and the mask keeps only y's low word; Float.fromBits
        // restores each float exactly.
        11 -> { val p = value as PackedPoint; Vector2f(Float.fromBits((p.packedValue shr 32).toInt()), Float.fromBits((p.packedValue and 0xffffffffL).toInt())) }
        12 -> {
            val v = value as Vector2f
            val a = v.x
            val b = v.y
            // y's bits are masked after toLong because a negative y sign-extends and would
            // otherwise overwrite x's bits in the high half.
            PackedPoint((a.toRawBits().toLong() shl 32) or ((b.toRawBits().toLong() and 0xffffffffL)))
        }
        13 -> { val o = value as PackedOffset; Vector2f(Float.fromBits((o.packedValue shr 32).toInt()), Float.fromBits((o.packedValue and 0xffffffffL).toInt())) }
        14 -> {
            val v = value as Vector2f
            val a = v.x
            val b = v.y
            PackedOffset((a.toRawBits().toLong() shl 32) or ((b.toRawBits().toLong() and 0xffffffffL)))
        }
        15 -> { val s = value as FocusEvent; Vector2f(Float.fromBits((s.packedValue shr 32).toInt()), Float.fromBits((s.packedValue and 0xffffffffL).toInt())) }
        16 -> {
            val v = value as Vector2f
            val a = v.x
            val b = v.y
            FocusEvent((a.toRawBits().toLong() shl 32) or ((b.toRawBits().toLong() and 0xffffffffL)))
        }
        // These halves hold plain ints, converted to Float by value rather than from raw bits.
        17 -> { val p = value as PackedIntOffset; Vector2f((p.packedValue shr 32).toInt().toFloat(), (p.packedValue and 0xffffffffL).toInt().toFloat()) }
        18 -> {
            val v = value as Vector2f
            // Math.round on a Float rounds half up to an Int, so 2.5f becomes 3 and -2.5f becomes
            // -2.
            val x = Math.round(v.x)
            val y = Math.round(v.y)
            PackedIntOffset((x.toLong() shl 32) or ((y.toLong() and 0xffffffffL)))
        }
        19 -> { val o = value as PackedIntSize; Vector2f((o.packedValue shr 32).toInt().toFloat(), (o.packedValue and 0xffffffffL).toInt().toFloat()) }
        20 -> {
            val v = value as Vector2f
            val xx = Math.round(v.x)
            // Negative components clamp to zero, so (-3.4, 7.6) packs as 0 and 8.
            val x = if (xx < 0) 0 else xx
            val yy = Math.round(v.y)
            val y = if (yy < 0) 0 else yy
            PackedIntSize((x.toLong() shl 32) or ((y.toLong() and 0xffffffffL)))
        }
        21 -> { val b = value as Bounds; RectF2(b.left, b.top, b.right, b.bottom) }
        22 -> { val r = value as RectF2; Bounds(r.left, r.top, r.right, r.bottom) }
        23 -> (value as Vector1f).value
        24 -> { value as List<*>; Unit }
        25 -> { value as ComposeHolder; Unit }
        26 -> { val b = value as JsonSettings; b.commonFlag = true; Unit }
        27 -> { (value as DrawScope).perform(); Unit }
        28 -> { value as PlacementScope; Unit }
        else -> { value as Long; Unit }
    }
}
