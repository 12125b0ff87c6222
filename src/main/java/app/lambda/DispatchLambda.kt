/*
 * Implements a four-argument function whose branch is chosen by kind, with target supplying the
 * object each branch works on. Kind 0 draws the board list bar from a composable condition. Kind 1
 * resolves a Typeface and records non-immutable results on the paragraph's font list, kind 2 binds
 * stored query arguments and opens an SQLiteCursor, and any other kind starts a selection at a
 * touch point. Arguments a branch does not use are still cast, so a wrong type fails with
 * ClassCastException.
 */
package app.lambda

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import android.graphics.Typeface
import animation.AnimatedScope
import app.browser2.boardListBar
import database.CursorQuery
import focus.requestFocus
import font.FontFamily
import font.FontResolverImpl
import font.FontStyle
import font.FontSynthesis
import font.FontWeight
import font.ImmutableTypefaceResult
import fontcache.TypefaceNode
import geometry.Offset
import layout.Coordinates
import navigation.BackStackEntry
import paragraph.ParagraphFonts
import room.BoundQuery
import runtime.Composer
import selection.SelectionAdjustment
import selection.SelectionManager
import sqlite.SqlProgram
import sqliteframework.FrameworkSqlProgram
import state.ComposableCondition
import kotlin.jvm.functions.Function4

class DispatchLambda(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : Function4<Any?, Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        return when (kind) {
            0 -> {
                val condition = target as ComposableCondition
                p1 as AnimatedScope
                p2 as BackStackEntry
                val composer = p3 as Composer
                p4 as Int
                // The condition is evaluated with the caller's composer, and its Boolean result is
                // passed to boardListBar along with null and 0.
                boardListBar(condition.invoke(composer, 0) as Boolean, null, composer, 0)
                Unit
            }
            1 -> {
                val fonts = target as ParagraphFonts
                val family = p1 as FontFamily?
                val weight = p2 as FontWeight?
                val style = p3 as FontStyle
                val synthesis = p4 as FontSynthesis
                val result = (fonts.resolver as FontResolverImpl).resolve(family, weight, style.value, synthesis.value)
                if (result !is ImmutableTypefaceResult) {
                    // Results that are not immutable are chained onto the tracked list
                    val node = TypefaceNode(result, fonts.typefaces)
                    fonts.typefaces = node
                    node.typeface as Typeface
                } else {
                    result.value as Typeface
                }
            }
            2 -> {
                val cursorQuery = target as CursorQuery
                p1 as SQLiteDatabase?
                val driver = p2 as SQLiteCursorDriver?
                val editTable = p3 as String?
                val query = p4 as SQLiteQuery?
                val program: SqlProgram = FrameworkSqlProgram(query!!)
                val bindings = cursorQuery.query as BoundQuery
                val length = bindings.types.size
                // Bind each argument according to its recorded type; index 0 is unused
                for (index in 1 until length) {
                    // SQLite parameter indices are one-based, which is why binding starts at 1. A
                    // type code outside 1–5 binds nothing at that index.
                    when (bindings.types[index]) {
                        1 -> program.bindLong(index, bindings.longs[index])
                        2 -> program.bindDouble(index, bindings.doubles[index])
                        3 -> program.bindString(index, bindings.strings[index]!!)
                        4 -> program.bindBlob(index, bindings.blobs[index]!!)
                        5 -> program.bindNull(index)
                    }
                }
                // The cursor is built on the same query object that was handed to
                // FrameworkSqlProgram for binding.
                SQLiteCursor(driver, editTable, query)
            }
            else -> {
                val manager = target as SelectionManager
                val isInTouchMode = p1 as Boolean
                val coordinates = p2 as Coordinates
                val rawPosition = p3 as Offset
                val adjustment = p4 as SelectionAdjustment?
                val size = coordinates.packedSize()
                val width = (size shr 32).toInt().toFloat()
                val height = (size and 0xffffffffL).toInt().toFloat()
                var position = rawPosition.packedValue
                val x = Float.fromBits((position shr 32).toInt())
                val y = Float.fromBits((position and 0xffffffffL).toInt())
                // Example: with width 100, height 50 and a point at (120, -5), the point is
                // clamped to (100, 0) and repacked. Points already inside keep their packed value.
                if (!(0f <= x && x <= width && 0f <= y && y <= height)) {
                    // Clamp the point into the layout bounds
                    val clampedX = if (x < 0f) 0f else if (!(x > width)) x else width
                    val clampedY = if (y < 0f) 0f else if (!(y > height)) y else height
                    position = (clampedX.toRawBits().toLong() shl 32) or (clampedY.toRawBits().toLong() and 0xffffffffL)
                }
                val containerPosition = manager.toContainerPosition(coordinates, position)
                // Skip when the converted position is the NaN/NaN marker value
                if ((containerPosition and 0x7fffffff7fffffffL) != 9205357640488583168L) {
                    // Touch mode is set before updateSelection, which gets the same constant as
                    // the skip check for its second position.
                    manager.setTouchMode(isInTouchMode)
                    manager.pendingHandle = null
                    manager.updateSelection(containerPosition, 9205357640488583168L, false, adjustment)
                    requestFocus(manager.focusRequester)
                    manager.showToolbar = false
                    manager.updateHandleOffsets()
                    manager.selectionStarted = true
                }
                Unit
            }
        }
    }
}
