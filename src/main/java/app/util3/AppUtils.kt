/*
 * Collects helpers that share no call path: an abstract body type that reports its length and
 * media type and writes itself to a sink, plus companion functions for task logging, daily-bonus
 * analytics, bank matching, duration formatting, cached Compose icons, Android version shims and
 * HTTP status-line parsing. The only shared mutable state is the icon cache fields, which stay
 * null until their getter first runs and are then reused. setSurroundingText relies on
 * putSurroundingTextExtras and MEMORY_EFFICIENT_TEXT_LENGTH to fill EditorInfo extras on older
 * platforms, while newer platforms get the work handed to VersionCompat.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the library's internal members, as its own code uses them

package app.util3

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import app.cashback.model.BankRegistry
import app.cashback.model.CardOffer
import app.cashback.model.Credited
import app.cashback.model.DetectableApp
import app.cashback.model.Failure
import app.cashback.model.NetworkFailure
import app.cashback.model.Result
import compat.VersionCompat
import handwriting.HandwritingCompat
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.http.StatusLine
import okio.BufferedSink
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import java.io.IOException
import java.net.ProtocolException
import kotlin.math.min

/**
 * Subclasses must supply contentType and writeTo, and they override contentLength only when they
 * know the size in advance.
 */
abstract class AppUtils {
    /** Returns the number of bytes written by [writeTo], or -1 if that count is unknown. */
    open fun contentLength(): Long {
        return -1L
    }

    /** Returns the media type of this body. */
    abstract fun contentType(): MediaType?

    /** Writes the content of this request to [sink]. */
    @Throws(IOException::class)
    abstract fun writeTo(sink: BufferedSink)

    /**
     * Members here are called through the class name, and the icon getters read and write the
     * cache fields declared below.
     */
    companion object {
        // The tag is left-aligned and padded to 22 characters, so the task names line up in a
        // column, as in "queue scheduled             : task". The line is logged at FINE level on
        // TaskRunner's logger.
        fun logLine(event: Task, source: TaskQueue, tag: String) {
            TaskRunner.logger.fine(
                "${source.name} ${String.format("%-22s", tag)}: ${event.name}"
            )
        }

        @JvmField
        var iconCache: ImageVector? = null
        // Stays null until Icons.Outlined.Forum is first read; after that the getter returns this
        // same vector.
        @JvmField
        var forumCache: ImageVector? = null
        // Stays null until Icons.Outlined.ChatBubbleOutline is first read; after that the getter
        // returns this same vector.
        @JvmField
        var chatBubbleOutlineCache: ImageVector? = null

        // Every Result that is not Credited reports amount 0.0. SUCCESS is true only for a
        // positive amount, so a Credited with amount 0 logs SUCCESS false with no REASON. Result
        // is a plain Java interface, so any other subtype falls to the else and logs "other".
        fun Result.toAnalyticsResult(): AnalyticsEvent {
            val credited = this as? Credited

            val amount = credited?.amount?.toDouble() ?: 0.0
            // The branches compare against enum constants by equality, so NEEDS_AUTH and SESSION
            // both map to "needs_auth", and NO_AMOUNT maps to the same "other" as unknown results.
            val reason =
                when (this) {
                    is Credited -> null
                    Failure.NEEDS_AUTH, NetworkFailure.SESSION -> "needs_auth"
                    Failure.ALREADY_CLAIMED -> "conflict"
                    Failure.FORBIDDEN -> "forbidden"
                    Failure.NO_AMOUNT -> "other"
                    NetworkFailure.OFFLINE -> "offline"
                    NetworkFailure.SERVER -> "server"
                    else -> "other"
                }
            return AnalyticsEvent(
                name = AnalyticsEventType.DAILY_BONUS_CLAIMED,
                parameters = buildMap<AnalyticsKey, Any> {
                    put(AnalyticsKey.AMOUNT, amount)
                    put(AnalyticsKey.SUCCESS, amount > 0.0)
                    // Only a Credited result omits REASON. An OFFLINE result gives AMOUNT 0.0,
                    // SUCCESS false and REASON "offline", while a Credited of 5 gives AMOUNT 5.0,
                    // SUCCESS true and no REASON.
                    if (reason != null) put(AnalyticsKey.REASON, reason)
                },
            )
        }

        // The Android scheme takes priority. When it is present but matches no bank, the result is
        // null and the iOS scheme is never tried. Blank or whitespace-only schemes count as
        // absent, and the first bank in registry order wins.
        fun findMatchingCategory(offer: CardOffer): DetectableApp? {
            val android = offer.androidScheme?.trim()?.takeIf { it.isNotEmpty() }
            if (android != null) {
                return (BankRegistry.banks as List<DetectableApp>).find { android in it.allPackageNames }
            }
            val ios = offer.scheme?.trim()?.takeIf { it.isNotEmpty() }
            if (ios != null) {
                return (BankRegistry.banks as List<DetectableApp>).find { it.scheme == ios }
            }
            return null
        }

        /** Formats a duration in nanoseconds as a right-aligned value in s, ms or µs. */
        fun formatDuration(ns: Long): String {
            val text =
                when {
                    // The seconds text ends with a space so every unit takes two characters and
                    // the %6s padding keeps columns aligned.
                    ns <= -999_500_000L -> "${(ns - 500_000_000L) / 1_000_000_000L} s "
                    ns <= -999_500L -> "${(ns - 500_000L) / 1_000_000L} ms"
                    ns <= 0L -> "${(ns - 500L) / 1_000L} \u00b5s"
                    ns < 999_500L -> "${(ns + 500L) / 1_000L} \u00b5s"
                    ns < 999_500_000L -> "${(ns + 500_000L) / 1_000_000L} ms"
                    else -> "${(ns + 500_000_000L) / 1_000_000_000L} s "
                }
            return String.format("%6s", text)
        }

        // The first read builds the two closed outline subpaths and stores them in forumCache, and
        // every later read returns that stored vector without rebuilding it.
        inline val Icons.Outlined.Forum: ImageVector
            get() {
                if (forumCache != null) {
                    return forumCache!!
                }
                forumCache = materialIcon(name = "Outlined.Forum") {
                    materialPath {
                        moveTo(15.0f, 4.0f)
                        verticalLineToRelative(7.0f)
                        lineTo(5.17f, 11.0f)
                        lineTo(4.0f, 12.17f)
                        lineTo(4.0f, 4.0f)
                        horizontalLineToRelative(11.0f)
                        moveToRelative(1.0f, -2.0f)
                        lineTo(3.0f, 2.0f)
                        curveToRelative(-0.55f, 0.0f, -1.0f, 0.45f, -1.0f, 1.0f)
                        verticalLineToRelative(14.0f)
                        lineToRelative(4.0f, -4.0f)
                        horizontalLineToRelative(10.0f)
                        curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                        lineTo(17.0f, 3.0f)
                        curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
                        close()
                        moveTo(21.0f, 6.0f)
                        horizontalLineToRelative(-2.0f)
                        verticalLineToRelative(9.0f)
                        lineTo(6.0f, 15.0f)
                        verticalLineToRelative(2.0f)
                        curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                        horizontalLineToRelative(11.0f)
                        lineToRelative(4.0f, 4.0f)
                        lineTo(22.0f, 7.0f)
                        curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
                        close()
                    }
                }
                return forumCache!!
            }

        // API 35 and above, and API 30 and above, are handed to VersionCompat. Only older versions
        // change the deprecated system UI flags directly.
        fun Window.setDecorFitsSystemWindowsCompat(decorFitsSystemWindows: Boolean) {
            when {
                Build.VERSION.SDK_INT >= 35 -> {
                    VersionCompat.setDecorFitsSystemWindows35(this, decorFitsSystemWindows)
                }

                Build.VERSION.SDK_INT >= 30 -> VersionCompat.setDecorFitsSystemWindows30(this, decorFitsSystemWindows)
                else -> {
                    // Clears the stable/fullscreen layout flags when true, sets them otherwise.
                    @Suppress("DEPRECATION")
                    decorView.run {
                        // The three flags are combined so that one and-not or one or updates them
                        // together and leaves every other visibility bit unchanged.
                        val layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        systemUiVisibility = if (decorFitsSystemWindows) {
                            systemUiVisibility and layoutFlags.inv()
                        } else {
                            systemUiVisibility or layoutFlags
                        }
                    }
                }
            }
        }

        // This works like the Forum getter: the outlined bubble path is built once into
        // chatBubbleOutlineCache and then reused.
        inline val Icons.Outlined.ChatBubbleOutline: ImageVector
            get() {
                if (chatBubbleOutlineCache != null) {
                    return chatBubbleOutlineCache!!
                }
                chatBubbleOutlineCache = materialIcon(name = "Outlined.ChatBubbleOutline") {
                    materialPath {
                        moveTo(20.0f, 2.0f)
                        lineTo(4.0f, 2.0f)
                        curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                        verticalLineToRelative(18.0f)
                        lineToRelative(4.0f, -4.0f)
                        horizontalLineToRelative(14.0f)
                        curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        lineTo(22.0f, 4.0f)
                        curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                        close()
                        moveTo(20.0f, 16.0f)
                        lineTo(6.0f, 16.0f)
                        lineToRelative(-2.0f, 2.0f)
                        lineTo(4.0f, 4.0f)
                        horizontalLineToRelative(16.0f)
                        verticalLineToRelative(12.0f)
                        close()
                    }
                }
                return chatBubbleOutlineCache!!
            }

        @Suppress("DEPRECATION")
        fun Bundle.getParcelableCompat(key: String): ActivityResult? {
            // API 34 and above uses the typed lookup. Older versions read an untyped Parcelable
            // and safe-cast it, so a missing key or a value of another type yields null.
            return if (Build.VERSION.SDK_INT >= 34) getParcelable(
                key,
                ActivityResult::class.java,
            ) else getParcelable<Parcelable>(key) as? ActivityResult
        }

        // Takes a code point, so supplementary characters are classified too. True covers exactly
        // the seven Unicode punctuation categories; for example '-' and '(' count, but '$', a
        // currency symbol, does not.
        fun isPunctuation(next: Int): Boolean {
            val type = Character.getType(next)
            return type == Character.CONNECTOR_PUNCTUATION.toInt() ||
                type == Character.DASH_PUNCTUATION.toInt() ||
                type == Character.END_PUNCTUATION.toInt() ||
                type == Character.FINAL_QUOTE_PUNCTUATION.toInt() ||
                type == Character.INITIAL_QUOTE_PUNCTUATION.toInt() ||
                type == Character.OTHER_PUNCTUATION.toInt() ||
                type == Character.START_PUNCTUATION.toInt()
        }

        // Returns the item's extent along the scrolling axis: its height in a vertical grid and
        // its width in a horizontal one.
        fun LazyGridItemInfo.getSizeForOrientation(orientation: Orientation): Int {
            return if (orientation == Orientation.Vertical) {
                size.height
            } else {
                size.width
            }
        }

        // Accepts "HTTP/1.x CODE[ MESSAGE]" or "ICY CODE[ MESSAGE]". For example, "HTTP/1.1 200
        // OK" gives HTTP_1_1, 200 and "OK", and "HTTP/1.0 404" gives HTTP_1_0, 404 and an empty
        // message. Any other shape throws ProtocolException.
        @Throws(ProtocolException::class)
        fun parseStatusLine(statusLine: String): StatusLine {
            // H T T P / 1 . 1   2 0 0   T e m p o r a r y   R e d i r e c t
            // 0 1 2 3 4 5 6 7 8 9 10 11 12
            // ICY 200 OK
            // 0   1   2
            val httpPrefix = "HTTP/1."
            val icyPrefix = "ICY "

            val index: Int
            val version: Protocol
            if (statusLine.startsWith(httpPrefix)) {
                // The minor version must be a single character at index 7, followed by a space at
                // index 8, so "HTTP/1.10 200" is rejected.
                if (statusLine.length < 9 || statusLine[8] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                index = 9
                // Subtracting '0' turns the character into its digit value, and only 0 and 1 are
                // accepted.
                when (val minorPart = statusLine[7] - '0') {
                    0 -> version = Protocol.HTTP_1_0
                    1 -> version = Protocol.HTTP_1_1
                    else -> {
                        throw ProtocolException(
                            "Unexpected status line: $statusLine",
                        )
                    }
                }
            } else if (statusLine.startsWith(icyPrefix)) {
                // ICY responses have no version, so the code starts right after "ICY " and the
                // result is treated as HTTP/1.0.
                index = icyPrefix.length
                version = Protocol.HTTP_1_0
            } else {
                throw ProtocolException("Unexpected status line: $statusLine")
            }

            // Three characters must remain for the status code; a shorter line cannot hold one.
            if (statusLine.length < index + 3) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            val code =
                try {
                    statusLine.substring(index, index + 3).toInt()
                } catch (e: NumberFormatException) {
                    throw ProtocolException(
                        "Unexpected status line: $statusLine",
                    )
                }

            // The message is optional, but when there is text after the code, a single space must
            // separate them, so "HTTP/1.1 200OK" throws.
            val message =
                if (statusLine.length > index + 3) {
                    if (statusLine[index + 3] != ' ') {
                        throw ProtocolException(
                            "Unexpected status line: $statusLine",
                        )
                    }
                    statusLine.substring(index + 4)
                } else {
                    ""
                }
            return StatusLine(version, code, message)
        }

        @Suppress("DEPRECATION")
        fun setStylusHandwritingEnabled(
            info: EditorInfo,
            enabled: Boolean,
        ) {
            // On API 35 and above the platform setting is applied too. The extras key is written
            // on every version so that readers of the compat key see the same value.
            if (Build.VERSION.SDK_INT >= 35) {
                HandwritingCompat.setStylusHandwritingEnabled35(info, enabled)
            }
            if (info.extras == null) {
                info.extras = Bundle()
            }
            info.extras!!.putBoolean("androidx.core.view.inputmethod.EditorInfoCompat.STYLUS_HANDWRITING_ENABLED", enabled)
        }

        // API 30 and above is handed to VersionCompat. Older versions store a bounded window of
        // text around the selection in the extras, through putSurroundingTextExtras.
        fun setSurroundingText(
            info: EditorInfo,
            text: CharSequence,
        ) {
            when {
                Build.VERSION.SDK_INT >= 30 -> VersionCompat.setSurroundingText30(info, text)
                else -> {
                    var selectionStart = info.initialSelStart
                    var selectionEnd = info.initialSelEnd

                    // The start and end are swapped when reversed, so the checks and slicing below
                    // can assume start <= end.
                    if (selectionStart > selectionEnd) {
                        val temp = selectionStart
                        selectionStart = selectionEnd
                        selectionEnd = temp
                    }

                    val textLength = text.length
                    // An out-of-range selection stores null text with a 0,0 selection instead of
                    // slicing.
                    if (selectionStart < 0 || selectionEnd > textLength) {
                        putSurroundingTextExtras(info, null, 0, 0)
                        return
                    }

                    val inputType = info.inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)
                    // Password classes and variations never expose their text; they store null and
                    // 0,0 just like an invalid selection.
                    if (inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) ||
                        inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) ||
                        inputType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                    ) {
                        putSurroundingTextExtras(info, null, 0, 0)
                        return
                    }
                    // Text of up to MEMORY_EFFICIENT_TEXT_LENGTH characters is stored whole, with
                    // the selection unchanged.
                    if (textLength <= MEMORY_EFFICIENT_TEXT_LENGTH) {
                        putSurroundingTextExtras(info, text, selectionStart, selectionEnd)
                        return
                    }

                    // Keeps at most MEMORY_EFFICIENT_TEXT_LENGTH characters around the selection,
                    // dropping the selection itself when it is too long.
                    val initialSelectionLength: Int = selectionEnd - selectionStart
                    // A selection longer than half the budget (1024) counts as length 0, so its
                    // characters are left out and the whole budget goes to context.
                    val selectionLength =
                        if (initialSelectionLength > MEMORY_EFFICIENT_TEXT_LENGTH / 2) 0 else initialSelectionLength
                    val textBudget = MEMORY_EFFICIENT_TEXT_LENGTH - selectionLength
                    // The text before the selection is capped at 80% of the budget, so at least
                    // 20% is left for the text after it when that much exists. For text of length
                    // 10000 with a selection at 5000..5010, the budget is 2038, the after part is
                    // min(4990, 2038 - 1630) = 408 and the before part is min(5000, 1630) = 1630.
                    var offsetAfterSelection =
                        min(
                            text.length - selectionEnd,
                            textBudget - min(selectionStart, (textBudget * 0.8).toInt()),
                        )
                    var offsetBeforeSelection = min(selectionStart, textBudget - offsetAfterSelection)
                    var selectionStartWithOffset = selectionStart - offsetBeforeSelection
                    // Moves the window start forward by one if it would land on the second half of
                    // a surrogate pair, so no half character is kept.
                    if (Character.isLowSurrogate(text[selectionStartWithOffset])) {
                        selectionStartWithOffset++
                        offsetBeforeSelection--
                    }
                    // Shortens the tail by one if it would end on the first half of a surrogate
                    // pair.
                    if (Character.isHighSurrogate(text[selectionEnd + offsetAfterSelection - 1])) {
                        offsetAfterSelection--
                    }
                    val newSelectionEnd = offsetBeforeSelection + selectionLength
                    val newInitialEndToStartLen = newSelectionEnd + offsetAfterSelection
                    // When the selection was dropped, the before and after parts are joined
                    // without the selected text, so the new head and end are equal. Otherwise one
                    // contiguous slice is taken; in the example above it runs from 3370 for 2048
                    // characters, with the selection at 1630..1640.
                    val subText: CharSequence =
                        if (selectionLength != initialSelectionLength) {
                            TextUtils.concat(
                                text.subSequence(selectionStartWithOffset, selectionStartWithOffset + offsetBeforeSelection),
                                text.subSequence(selectionEnd, selectionEnd + offsetAfterSelection),
                            )
                        } else {
                            text.subSequence(
                                selectionStartWithOffset,
                                selectionStartWithOffset + newInitialEndToStartLen,
                            )
                        }
                    putSurroundingTextExtras(
                        info,
                        subText,
                        offsetBeforeSelection,
                        newSelectionEnd,
                    )
                }
            }
        }

        // Creates the extras bundle if it is missing. The text is wrapped in a
        // SpannableStringBuilder, or stored as null, under the EditorInfoCompat keys together with
        // the selection head and end.
        fun putSurroundingTextExtras(
            info: EditorInfo,
            surroundingText: CharSequence?,
            initialSelStart: Int,
            initialSelEnd: Int,
        ) {
            if (info.extras == null) {
                info.extras = Bundle()
            }
            val spannableString = if (surroundingText != null) SpannableStringBuilder(surroundingText) else null
            info.extras!!.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", spannableString)
            info.extras!!.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", initialSelStart)
            info.extras!!.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", initialSelEnd)
        }

        // The character budget that decides whether text is stored whole or trimmed to a window
        // around the selection.
        private const val MEMORY_EFFICIENT_TEXT_LENGTH = 2048
    }
}
