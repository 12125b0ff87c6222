/*
 * Wraps many small behaviours in one Function1 and chooses among them by the integer kind. The
 * behaviours include transitions, a daily pruning pass over a preferences map, text-deletion
 * commands built from a prepared selection, scroll positions, extra style ranges for link
 * annotations, a semantics marker, and conversions between survey enums and their string values.
 * The caller picks the kind when constructing the object and must pass invoke the argument type
 * that branch casts to, otherwise a ClassCastException is thrown. Kinds 0 and 2 run the same call.
 */
package app.lambda

import animation.TransitionScope
import collections.listOfItems
import com.posthog.surveys.SurveyAppearancePosition
import com.posthog.surveys.SurveyAppearanceWidgetType
import com.posthog.surveys.SurveyMatchType
import com.posthog.surveys.SurveyQuestionType
import com.posthog.surveys.SurveyRatingDisplayType
import com.posthog.surveys.SurveySchedule
import datastore.MutablePrefs
import datastore.PrefKey
import gestures.Orientation
import input.DeleteSurroundingText
import input.EditCommand
import model.Record
import selection.PreparedSelection
import semantics.SemanticsKeys
import semantics.SemanticsReceiver
import text.AnnotationRange
import text.LayoutResult
import text.LinkAnnotation
import text.TextSpanStyle
import textedit.ScrollPosition
import textedit.emojiSupportOrNull
import textedit.nextWordBreak
import transitions.defaultTransition
import transitions.secondaryTransition
import usage.UsageTracker
import java.util.Collections
import java.util.Objects
import kotlin.jvm.functions.Function1

/**
 * Any kind outside 0 to 28, including negative values, falls to the else branch, which parses a
 * SurveySchedule from a String.
 */
class DispatchFunction1(@JvmField val kind: Int) : Function1<Any?, Any?> {

    /**
     * The tracker argument is ignored, so this constructor always builds the preference-pruning
     * kind 3.
     */
    constructor(@Suppress("UNUSED_PARAMETER") tracker: UsageTracker?) : this(3)

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> defaultTransition(p1 as TransitionScope)
            1 -> secondaryTransition(p1 as TransitionScope)
            2 -> defaultTransition(p1 as TransitionScope)
            3 -> {
                val preferences = p1 as MutablePrefs
                val countKey = UsageTracker.countKey
                var count = 0L
                // Only Set-valued entries are touched. A set that contains today's stamp is
                // replaced by a one-element unmodifiable set holding just that stamp and is
                // counted. Any other set's key is removed. For example, with three set keys where
                // two contain today, two keys are rewritten, one is removed, and countKey becomes
                // 2.
                for (entry in preferences.asMap().entries) {
                    if (entry.value is Set<*>) {
                        val key = entry.key as PrefKey
                        val value = entry.value as Set<*>
                        val today = UsageTracker.dayStamp(System.currentTimeMillis())
                        if (value.contains(today)) {
                            // Keep only today's entry for this key
                            val todaySet = HashSet<Any>(1)
                            val element: Any = Objects.requireNonNull(today)
                            if (!todaySet.add(element)) {
                                throw IllegalArgumentException("duplicate element: $element")
                            }
                            preferences.set(key, Collections.unmodifiableSet(todaySet))
                            count += 1L
                            continue
                        }
                        preferences.remove(key)
                    }
                }
                // With no retained keys, the count entry is deleted rather than stored as zero.
                if (count == 0L) {
                    preferences.remove(countKey)
                } else {
                    preferences.set(countKey, count)
                }
                null
            }
            // Kinds 4 to 8 only cast the argument. Kind 4 and kind 7 return it, while kinds 5, 6
            // and 8 return Unit.
            4 -> p1 as Record?
            5 -> {
                p1 as SemanticsReceiver
                Unit
            }
            6 -> {
                p1 as LayoutResult?
                Unit
            }
            7 -> p1 as Long
            8 -> {
                p1 as EditCommand?
                Unit
            }
            9 -> {
                val selection = p1 as PreparedSelection
                val text = selection.annotated.text
                // The cursor offset is the low 32 bits of range. For example, a range of
                // 0x0000000300000009 gives end 9.
                val end = (selection.range and 0xffffffffL).toInt()
                val start: Int
                // The start of the character before the cursor comes from emoji support when that
                // reports a start of 0 or more, and otherwise from stepping back one code point.
                // For example, with a surrogate pair at offsets 7 and 8 and end 9, the code-point
                // step gives start 7.
                if (end > 0) {
                    val emojiSupport = emojiSupportOrNull()
                    if (emojiSupport == null) {
                        start = if (end > 0) Character.offsetByCodePoints(text, end, -1) else -1
                    } else {
                        // Fall back to code points when no emoji start is found
                        val emojiStart = emojiSupport.emojiStart(text, end - 1)
                        start = if (emojiStart < 0) {
                            if (end > 0) Character.offsetByCodePoints(text, end, -1) else -1
                        } else {
                            emojiStart
                        }
                    }
                } else {
                    start = -1
                }
                // Deletes end minus start characters before the cursor, which is 2 in the example
                // above. When the cursor is at offset 0 there is nothing before it, so the result
                // is null.
                if (start != -1) DeleteSurroundingText((selection.range and 0xffffffffL).toInt() - start, 0) else null
            }
            10 -> {
                val selection = p1 as PreparedSelection
                val text = selection.annotated.text
                // The command deletes forward from the cursor up to the next word break. A result
                // of -1 yields null instead of a command.
                val next = nextWordBreak((selection.range and 0xffffffffL).toInt(), text)
                if (next != -1) DeleteSurroundingText(0, next - (selection.range and 0xffffffffL).toInt()) else null
            }
            11 -> {
                val selection = p1 as PreparedSelection
                // Kinds 11 to 14 follow one pattern. Backward offsets give a deletion of that many
                // characters before the cursor, forward offsets give a deletion after it, and a
                // null offset gives a null result.
                val offset = selection.backwardOffset()
                if (offset != null) {
                    DeleteSurroundingText((selection.range and 0xffffffffL).toInt() - offset.toInt(), 0)
                } else null
            }
            12 -> {
                val selection = p1 as PreparedSelection
                val offset = selection.forwardOffset()
                if (offset != null) {
                    DeleteSurroundingText(0, offset.toInt() - (selection.range and 0xffffffffL).toInt())
                } else null
            }
            13 -> {
                val selection = p1 as PreparedSelection
                val offset = selection.backwardBoundary()
                if (offset != null) {
                    DeleteSurroundingText((selection.range and 0xffffffffL).toInt() - offset.toInt(), 0)
                } else null
            }
            14 -> {
                val selection = p1 as PreparedSelection
                val offset = selection.forwardBoundary()
                if (offset != null) {
                    DeleteSurroundingText(0, offset.toInt() - (selection.range and 0xffffffffL).toInt())
                } else null
            }
            15 -> {
                val values = p1 as List<*>
                // The list must hold the Float offset at index 0 and the Boolean vertical flag at
                // index 1. A shorter list throws.
                val orientation = if (values[1] as Boolean) Orientation.Vertical else Orientation.Horizontal
                val offset = values[0] as Float
                ScrollPosition(orientation, offset)
            }
            16 -> {
                val range = p1 as AnnotationRange
                val item = range.item
                if (item is LinkAnnotation) {
                    val styles = item.styles()
                    // A link with at least one style state set is returned along with a second
                    // range over the same span. That range uses the link's base style, or a
                    // default TextSpanStyle when the base style is null. Any other annotation
                    // comes back alone in a one-element list.
                    if (styles != null && (styles.style != null || styles.focusedStyle != null || styles.hoveredStyle != null || styles.pressedStyle != null)) {
                        val linkStyles = (range.item as LinkAnnotation).styles()
                        val style = linkStyles?.style
                            ?: TextSpanStyle(0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65535)
                        return listOfItems(range, AnnotationRange(range.start, range.end, style))
                    }
                }
                listOfItems(range)
            }
            17 -> {
                (p1 as SemanticsReceiver).set(SemanticsKeys.markerKey, Unit)
                Unit
            }
            18 -> {
                // From kind 18 on, even kinds turn a survey enum into its value and the next odd
                // kind, or else for schedules, turns a String back through fromValue.
                val position = p1 as SurveyAppearancePosition
                position.value
            }
            19 -> SurveyAppearancePosition.fromValue(p1 as String)
            20 -> {
                val type = p1 as SurveyAppearanceWidgetType
                type.value
            }
            21 -> SurveyAppearanceWidgetType.fromValue(p1 as String)
            22 -> {
                val type = p1 as SurveyMatchType
                type.value
            }
            23 -> SurveyMatchType.fromValue(p1 as String)
            24 -> {
                val type = p1 as SurveyQuestionType
                type.value
            }
            25 -> SurveyQuestionType.fromValue(p1 as String)
            26 -> {
                val type = p1 as SurveyRatingDisplayType
                type.value
            }
            27 -> SurveyRatingDisplayType.fromValue(p1 as String)
            28 -> {
                val schedule = p1 as SurveySchedule
                schedule.value
            }
            else -> SurveySchedule.fromValue(p1 as String)
        }
    }
}
