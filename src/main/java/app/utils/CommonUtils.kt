package app.utils

import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.DragEvent
import android.view.KeyEvent
import android.widget.EdgeEffect

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.datastore.preferences.protobuf.p1_2
import androidx.lifecycle.a1_2

import v2.p0_2

import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.math.BigDecimal
import java.net.URI
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.time.Instant
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln

abstract class CommonUtils {
    companion object {
        @JvmField
        var helpOutlineIcon: y1.g_2? = null

        @JvmStatic
        fun getChangesCount(connection: g5.a_2): Int {
            val statement = connection.k0("SELECT changes()")
            val changes = statement.use {
                it.b0()
                it.getLong(0)
            }
            return changes.toInt()
        }

        @JvmStatic
        fun keyEventType(event: KeyEvent): Int {
            return when (event.action) {
                KeyEvent.ACTION_DOWN -> 2
                KeyEvent.ACTION_UP -> 1
                else -> 0
            }
        }

        @JvmStatic
        fun readLocalValue(stack: z0.r_2): app.theme.TextStyles {
            return stack.j(app.theme.TextStyleFactory.LocalTextStyles) as app.theme.TextStyles
        }

        @JvmStatic
        fun extractBits(value: Int, lower: Int): Int {
            // Returns the five bits starting at the given position, giving 0..31; e.g. value
            // 0b1101100 with lower 2 gives 0b11011 = 27.
            val result = value shr (lower)
            val mask = (1 shl 5) - 1
            return result and mask
        }

        @JvmStatic
        fun isProductUrl(url: String): Boolean {
            val uri = runCatching { URI(url) }.getOrNull()
            // Only https links are considered product pages, and an unparsable URL gives false
            // rather than throwing.
            if (uri == null || uri.scheme != "https") {
                return false
            }
            val host = uri.host ?: return false
            return isProductPage(host.lowercase(Locale.ROOT), uri.path ?: "")
        }

        @JvmStatic
        suspend fun runTool(call: tools.ToolCall): rc.a0_2 {
            return try {
                call.invoke() as rc.a0_2
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val builder = rc.b0_2()
                cd.d_2.M(builder, "error", "client_tool_" + e.javaClass.simpleName)
                builder.a()
            }
        }

        @JvmStatic
        fun mapFile(context: Context, uri: Uri): MappedByteBuffer? {
            val contentResolver = context.contentResolver
            try {
                contentResolver.openFileDescriptor(uri, "r", null).use { descriptor ->
                    if (descriptor == null) {
                        return null
                    }
                    FileInputStream(descriptor.fileDescriptor).use { stream ->
                        val channel = stream.channel
                        val size = channel.size()
                        // The mapping stays valid after the stream and descriptor are closed; any
                        // IOException, and a null descriptor, gives null.
                        return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        @JvmStatic
        fun packFloatBits(type: Long, value: Float): Long {
            // The float's raw bits fill the low 32 bits and the type tag is ORed into the high
            // bits; the mask keeps a negative float's sign from spreading upward.
            return type or (value.toRawBits().toLong() and 0xffffffffL)
        }

        @JvmStatic
        fun l1.s_2.pressFadeClickable(
            enabled: Boolean,
            role: s2.h_2?,
            onClick: qb.a_2,
            composer: z0.r_2,
            defaults: Int
        ): l1.s_2 {
            val isEnabled = if ((defaults and 1) != 0) true else enabled
            val buttonRole = if ((defaults and 2) != 0) s2.h_2(0) else role
            var remembered = composer.O()
            val empty = z0.n_2.a
            if (remembered === empty) {
                remembered = u.k_2()
                composer.l0(remembered)
            }
            val interactionSource = remembered as u.k_2
            val isPressed = s4.n_2.g(interactionSource, composer)
            val pressedChanged = composer.f(isPressed)
            var alphaBlock = composer.O()
            if (pressedChanged || alphaBlock === empty) {
                alphaBlock = a0.v_2(15, isPressed)
                composer.l0(alphaBlock)
            }
            return androidx.compose.foundation.a_2.e(
                androidx.compose.ui.graphics.a_2.a(this, alphaBlock as qb.c_2),
                interactionSource, null, isEnabled, buttonRole, onClick, 8
            )
        }

        @JvmStatic
        fun isProductPage(host: String, path: String): Boolean {
            return when {
                // A bare domain or any subdomain matches, but a look-alike such as "notozon.ru"
                // does not, because the suffix check requires the leading dot.
                host == "ozon.ru" || host.endsWith(".ozon.ru") -> path.startsWith("/product/")
                host == "wildberries.ru" || host.endsWith(".wildberries.ru") -> path.startsWith("/catalog/") && path.endsWith("/detail.aspx")
                // Only this exact host matches; subdomains are not accepted.
                host == "market.yandex.ru" -> path.startsWith("/card/") || path.startsWith("/product--")
                host == "lamoda.ru" || host.endsWith(".lamoda.ru") -> path.startsWith("/p/")
                else -> false
            }
        }

        @JvmStatic
        fun parsePrice(url: String, redux: Map<String, Any>): BigDecimal? {
            val uri = runCatching { URI(url) }.getOrNull() ?: return null
            if (uri.scheme != "https") {
                return null
            }
            val host = uri.host ?: return null
            if (!isProductPage(host.lowercase(Locale.ROOT), uri.path ?: "")) {
                return null
            }
            val product = redux["product"] as? Map<*, *> ?: return null
            val priceRaw = (product["currency"] as? String)?.trim()?.uppercase(Locale.ROOT) ?: ""
            // A missing currency counts as roubles; any other currency rejects the price.
            if (priceRaw !in setOf("", "RUB", "RUR", "₽")) {
                return null
            }
            val title = product["name"] as? String
            // path segments that look like a slug of at least two words
            val segments = (uri.path ?: "").lowercase(Locale.ROOT).split('/').filter { segment ->
                segment.split('-').count { word -> word.count { it.isLetter() } > 3 } >= 2
            }.joinToString("/")
            // With no slug in the path there is nothing to compare, so the title check passes.
            val titleMatches = if (segments.isEmpty()) {
                true
            } else if (title == null || title.isBlank()) {
                false
            } else {
                val slugWords = title.lowercase(Locale.ROOT).split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length > 3 }
                // A title with no word longer than three characters also passes; otherwise any one
                // word, as is or transliterated from Cyrillic, found in the slug is enough.
                slugWords.isEmpty() || slugWords.any { word ->
                    if (segments.contains(word, ignoreCase = false)) {
                        true
                    } else {
                        val translitMap = mapOf(
                            'а' to "a", 'б' to "b", 'в' to "v", 'г' to "g", 'д' to "d", 'е' to "e", 'ё' to "e",
                            'ж' to "zh", 'з' to "z", 'и' to "i", 'й' to "i", 'к' to "k", 'л' to "l", 'м' to "m",
                            'н' to "n", 'о' to "o", 'п' to "p", 'р' to "r", 'с' to "s", 'т' to "t", 'у' to "u",
                            'ф' to "f", 'х' to "h", 'ц' to "ts", 'ч' to "ch", 'ш' to "sh", 'щ' to "shch",
                            'ъ' to "", 'ы' to "y", 'ь' to "", 'э' to "e", 'ю' to "yu", 'я' to "ya"
                        )
                        val transliterated = word.map { translitMap[it] ?: it.toString() }.joinToString("")
                        segments.contains(transliterated, ignoreCase = false)
                    }
                }
            }
            if (titleMatches) {
                val price = product["price"]
                if (price != null) {
                    val s6 = price.toString()
                    // Removes ASCII spaces and turns a decimal comma into a dot, so "1 299,50"
                    // becomes 1299.50.
                    val normalized = s6.replace(" ", "").replace(',', '.')
                    val parsed = normalized.toBigDecimalOrNull()
                    // Zero, negative and unparsable prices all yield null.
                    return if (parsed != null && parsed.signum() > 0) parsed else null
                }
            }
            return null
        }

        @JvmStatic
        fun readFontMetadata(buf: MappedByteBuffer): h4.b_2 {
            val buffer = buf.duplicate()
            buffer.order(ByteOrder.BIG_ENDIAN)
            // Skips the 4-byte sfnt version to reach the 16-bit table count, read unsigned.
            buffer.position(buffer.position() + 4)
            val numTables = buffer.getShort().toInt() and 0xFFFF
            // More than 100 tables is treated as a malformed font rather than walked.
            if (numTables > 100) {
                throw IOException("Cannot read metadata.")
            }
            // Skips searchRange, entrySelector and rangeShift (three 16-bit fields) to reach the
            // table records.
            buffer.position(buffer.position() + 6)
            var metaTableOffset = -1L
            for (i in 0 until numTables) {
                val tag = buffer.int
                // Each table record is 16 bytes: tag, checksum (skipped), offset, length
                // (skipped).
                buffer.position(buffer.position() + 4)
                val offset = buffer.int.toLong() and 0xFFFFFFFFL
                buffer.position(buffer.position() + 4)
                // "meta" table tag
                if (1835365473 == tag) {
                    metaTableOffset = offset
                    break
                }
            }
            if (metaTableOffset != -1L) {
                // Moves to the absolute offset of the "meta" table; offsets above Int.MAX_VALUE
                // cannot be represented here.
                buffer.position(buffer.position() + (metaTableOffset - buffer.position()).toInt())
                // Skips version, flags and the reserved field of the meta header to reach the data
                // map count.
                buffer.position(buffer.position() + 12)
                val numDataMaps = buffer.int.toLong() and 0xFFFFFFFFL
                for (i in 0 until numDataMaps) {
                    val tag = buffer.int
                    val dataOffset = buffer.int.toLong() and 0xFFFFFFFFL
                    // Discards the data map length; only the tag and offset are needed.
                    buffer.int
                    // "Emji" or "emji" data map tag
                    if (1164798569 == tag || 1701669481 == tag) {
                        // Data map offsets are relative to the start of the meta table, hence the
                        // sum.
                        buffer.position((dataOffset + metaTableOffset).toInt())
                        val fontReader = h4.b_2()
                        // The emoji metadata payload is little-endian, unlike the big-endian font
                        // tables around it.
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                        // The payload starts with a 32-bit offset to its root table; reading at
                        // the current position does not advance it.
                        val entryOffset = buffer.getInt(buffer.position())
                        val currentPosition = buffer.position() + entryOffset
                        fontReader.d = buffer
                        fontReader.a = currentPosition
                        // The root table stores a signed offset back to its vtable, so the vtable
                        // position is the table position minus that value.
                        fontReader.b = currentPosition - buffer.getInt(currentPosition)
                        fontReader.c = (fontReader.d as ByteBuffer).getShort(fontReader.b).toInt()
                        return fontReader
                    }
                }
            }
            throw IOException("Cannot read metadata.")
        }

        @JvmStatic
        fun isAnimationDisabled(composer: z0.r_2): Boolean {
            val contentResolver = (composer.j(AndroidCompositionLocals_androidKt.b) as Context).contentResolver
            val resolverChanged = composer.f(contentResolver)
            var remembered = composer.O()
            val empty = z0.n_2.a
            if (resolverChanged || remembered === empty) {
                remembered = z0.b_2.x(areAnimationsDisabled(contentResolver))
                composer.l0(remembered)
            }
            val disabled = remembered as z0.y0_2
            val changed = composer.f(disabled) or composer.h(contentResolver)
            var effect = composer.O()
            if (changed || effect === empty) {
                effect = a0.c1_2(18, contentResolver, disabled)
                composer.l0(effect)
            }
            z0.b_2.e(contentResolver, effect as qb.c_2, composer)
            return disabled.value as Boolean
        }

        @JvmStatic
        fun areAnimationsDisabled(resolver: ContentResolver): Boolean {
            // An animator duration scale of exactly 0 means animations are off; a missing setting
            // counts as 1, enabled.
            return Settings.Global.getFloat(resolver, "animator_duration_scale", 1.0f) == 0.0f
        }

        @JvmStatic
        fun setObjectArg(operations: a1.n0_2, index: Int, value: Any?) {
            // Argument slots are addressed relative to the top operation: the end of the argument
            // stack minus that operation's argument count.
            operations.g[operations.h - operations.c[operations.d - 1].b + index] = value
        }

        @JvmStatic
        fun setObjectArgs(operations: a1.n0_2, firstIndex: Int, firstValue: Any?, secondIndex: Int, secondValue: Any?) {
            val base = operations.h - operations.c[operations.d - 1].b
            val values = operations.g
            values[firstIndex + base] = firstValue
            values[base + secondIndex] = secondValue
        }

        @JvmStatic
        fun isWebUrl(url: String): Boolean {
            return runCatching {
                val uri = URI(url)
                val schemes = setOf("https", "http")
                val scheme = uri.scheme?.lowercase(Locale.ROOT)
                // Links carrying user info such as "user@host" are rejected, as are URLs with no
                // host.
                schemes.contains(scheme) && !uri.host.isNullOrBlank() && uri.userInfo == null
            }.getOrDefault(false)
        }

        @JvmStatic
        fun codeScreen(viewModel: app.data.query.CodeViewModel?, composer: z0.r_2, changed: Int) {
            var screenViewModel = viewModel
            composer.c0(1512937144)
            val dirty = changed or 2
            if (composer.R(dirty and 1, (dirty and 3) != 2)) {
                composer.W()
                if ((changed and 1) != 0 && !composer.A()) {
                    composer.U()
                } else {
                    val owner = p4.a_2.a(composer)
                        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                    val factory = createViewModelFactory(owner, composer)
                    val extras = if (owner is androidx.lifecycle.k_2) owner.e() else o4.a_2.b
                    screenViewModel = s5.v_2.M(app.data.query.CodeViewModel::class, owner, factory, extras, composer) as app.data.query.CodeViewModel
                }
                val model = screenViewModel as app.data.query.CodeViewModel
                composer.q()
                val uiState = sb.a_2.p(model.state, composer).value as app.data.query.CodeUiState
                val modelChanged = composer.h(model)
                var onEvent = composer.O()
                if (modelChanged || onEvent === z0.n_2.a) {
                    val reference = ae.b_2(
                        1, model, app.data.query.CodeViewModel::class.java, "onEvent",
                        "onEvent(Lru/misaria/android/feature/auth/presentation/code/CodeEvent;)V", 0, 3
                    )
                    composer.l0(reference)
                    onEvent = reference
                }
                screens.CodeScreens.codeContent(uiState, onEvent as qb.c_2, composer, 0)
                screenViewModel = model
            } else {
                composer.U()
            }
            val scope = composer.t()
            if (scope != null) {
                scope.d = af.k_2(changed, 4, screenViewModel)
            }
        }

        @JvmStatic
        fun wrapAutofillText(text: String): m1.e_2 {
            return m1.e_2(q8.b_2.D(text))
        }

        @JvmStatic
        fun absorbEdgeVelocity(
            effect: EdgeEffect,
            velocity: Float,
            edgeSize: Float,
            density: h3.c_2
        ): Float {
            // Combines density, the inches-per-meter gravity constant 386.0878, 160 dpi and a 0.84
            // friction factor, the same physical model a fling spline uses.
            val physicalCoefficient = (density.density * 386.0878f * 160.0f * 0.84f).toDouble()
            // Velocity is taken as a magnitude, so direction does not affect the computed
            // distance.
            val distance = (abs(velocity) * 0.35f).toDouble()
            val ratio = q.c0_2.a * physicalCoefficient
            val logValue = ln(distance / ratio)
            // fling distance the velocity would cover
            val flingDistance = (exp(q.c0_2.b / q.c0_2.c * logValue) * ratio).toFloat()
            val sdk = Build.VERSION.SDK_INT
            // The velocity is absorbed only when the fling would not travel past the edge effect's
            // current stretch scaled by edge size; below API 31 that limit is 0, so only a
            // non-positive fling distance qualifies.
            if (flingDistance <= (if (sdk >= 31) o3.i_2.b(effect) else 0.0f) * edgeSize) {
                val intVelocity = sb.a_2.Z(velocity)
                if (sdk >= 31) {
                    effect.onAbsorb(intVelocity)
                    return velocity
                }
                // Before API 31 an already running glow is not restarted; the velocity is still
                // reported as consumed.
                if (effect.isFinished) {
                    effect.onAbsorb(intVelocity)
                }
                return velocity
            }
            // Returning 0 tells the caller none of the velocity was consumed by the edge.
            return 0.0f
        }

        @JvmStatic
        fun insertEntryAtIndex(array: Array<Any?>, index: Int, key: Any?, value: Any?): Array<Any?> {
            // Inserts a key and value pair at the index, shifting later entries right by two; the
            // index must be within 0..size.
            val result = arrayOfNulls<Any?>(array.size + 2)
            array.copyInto(result, endIndex = index)
            array.copyInto(result, index + 2, index, array.size)
            result[index] = key
            result[index + 1] = value
            return result
        }

        @JvmStatic
        fun removeEntryAtIndex(index: Int, array: Array<Any?>): Array<Any?> {
            // Removes the key and value pair starting at the index; the array must hold at least
            // two elements.
            val result = arrayOfNulls<Any?>(array.size - 2)
            array.copyInto(result, endIndex = index)
            array.copyInto(result, index, index + 2, array.size)
            return result
        }

        @JvmStatic
        fun removeAtIndex(index: Int, array: Array<Any?>): Array<Any?> {
            // Removes one element; an empty array fails when allocating size -1.
            val result = arrayOfNulls<Any?>(array.size - 1)
            array.copyInto(result, endIndex = index)
            array.copyInto(result, index, index + 1, array.size)
            return result
        }

        @JvmStatic
        fun toUrlOrSearch(input: String): String {
            val text = input.trim()
            // Blank input gives an empty string rather than an empty search.
            if (text.length == 0) {
                return ""
            }
            val uri = runCatching { URI(text) }.getOrNull()
            // Text with a scheme is either returned unchanged as a web URL or, for any other
            // scheme or a missing host, turned into an empty string, never searched for.
            if (uri?.scheme != null) {
                val schemes = setOf("http", "https")
                val scheme = uri.scheme.lowercase(Locale.ROOT)
                if (schemes.contains(scheme)) {
                    val host = uri.host
                    if (host != null && !host.isBlank() && uri.userInfo == null) {
                        return text
                    }
                }
                return ""
            }
            if (!text.contains(' ') && text.contains('.')) {
                val withScheme = runCatching { URI("https://" + text) }.getOrNull()
                if (withScheme?.host != null && withScheme.userInfo == null) {
                    return withScheme.toASCIIString()
                }
            }
            // Everything else becomes a search query, URL-encoded as UTF-8.
            return "https://yandex.ru/search/?text=" + URLEncoder.encode(text, "UTF-8")
        }

        @JvmStatic
        fun checkStartEndIndexes(startIndex: Int, endIndex: Int, size: Int) {
            if (startIndex < 0 || endIndex > size) {
                throw IndexOutOfBoundsException("startIndex: $startIndex, endIndex: $endIndex, size: $size")
            }
            if (startIndex > endIndex) {
                throw IllegalArgumentException("startIndex: $startIndex > endIndex: $endIndex")
            }
        }

        @JvmStatic
        fun checkFromToIndexes(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        @JvmStatic
        fun createFilteredList(node: k2.l_2): i0.c_2 {
            val builder = h0.a_2()
            val addFilter = ae.b_2(
                1, builder, h0.a_2::class.java, "addFilter",
                "addFilter\$foundation_release(Lkotlin/jvm/functions/Function1;)V", 0, 12
            )
            val collector = a0.v_2(21, builder)
            val visitor = a0.v_2(22, collector, addFilter)
            k2.f_2.y(node, l0.c_2.a, visitor)

            val snapshot = l.e0_2()
            val items = builder.a
            val itemContent = items.a
            val itemCount = items.b
            val separator = i0.f_2.b
            var isFirst = true
            var prevInterval: i0.b_2? = null

            for (index in 0 until itemCount) {
                val interval = itemContent[index] as i0.b_2
                // leading separators are dropped
                if (isFirst && interval === separator) {
                    continue
                }
                isFirst = false
                // consecutive separators collapse into one, other items must pass every filter
                if (interval !== separator || prevInterval !== separator) {
                    var accepted = true
                    if (interval !== separator) {
                        val filters = builder.b
                        val filterContent = filters.a
                        val filterCount = filters.b
                        for (filterIndex in 0 until filterCount) {
                            if (!((filterContent[filterIndex] as qb.c_2).invoke(interval) as Boolean)) {
                                accepted = false
                                break
                            }
                        }
                    }
                    if (accepted) {
                        snapshot.a(interval)
                        prevInterval = interval
                    }
                }
            }

            // a trailing separator is dropped
            val last = if (!snapshot.g()) snapshot.a[snapshot.b - 1] else null
            // A trailing separator is removed so the list never ends with one.
            if ((last as i0.b_2?) === separator) {
                snapshot.j(snapshot.b - 1)
            }

            var listView = snapshot.c
            if (listView == null) {
                listView = b1.b_2(1, snapshot)
                snapshot.c = listView
            }
            return i0.c_2(listView)
        }

        @JvmStatic
        fun createViewModelFactory(owner: a1_2, composer: z0.r_2): pa.e_2? {
            if (owner is androidx.lifecycle.k_2) {
                composer.a0(-1968186822)
                var context = composer.j(AndroidCompositionLocals_androidKt.b) as Context
                val delegateFactory = owner.d()
                // Unwraps context wrappers until the activity is found; a plain non-wrapper
                // context ends the search with an exception.
                while (context is ContextWrapper) {
                    if (context is d.o_2) {
                        val factory = pa.e_2.d(context, delegateFactory)
                        composer.p(false)
                        return factory
                    }
                    context = context.baseContext
                }
                throw IllegalStateException(
                    "Expected an activity context for creating a HiltViewModelFactory but instead found: $context"
                )
            }
            composer.a0(-1968008324)
            composer.p(false)
            return null
        }

        @JvmStatic
        fun formatIso8601(date: Date): String {
            val timeZone = q9.a_2.a
            val calendar: Calendar = GregorianCalendar(timeZone, Locale.US)
            calendar.time = date
            // Capacity is 23 characters for the date and time with milliseconds plus 1 for "Z" or
            // 6 for "+hh:mm".
            val zoneLength = if (timeZone.rawOffset == 0) 1 else 6
            val builder = StringBuilder(23 + zoneLength)
            q9.a_2.b(builder, calendar.get(Calendar.YEAR), 4)
            builder.append('-')
            q9.a_2.b(builder, calendar.get(Calendar.MONTH) + 1, 2)
            builder.append('-')
            q9.a_2.b(builder, calendar.get(Calendar.DAY_OF_MONTH), 2)
            builder.append('T')
            q9.a_2.b(builder, calendar.get(Calendar.HOUR_OF_DAY), 2)
            builder.append(':')
            q9.a_2.b(builder, calendar.get(Calendar.MINUTE), 2)
            builder.append(':')
            q9.a_2.b(builder, calendar.get(Calendar.SECOND), 2)
            builder.append('.')
            q9.a_2.b(builder, calendar.get(Calendar.MILLISECOND), 3)
            // Uses the offset at this instant, so daylight saving is included, unlike the raw
            // offset used for sizing.
            val offset = timeZone.getOffset(calendar.timeInMillis)
            if (offset != 0) {
                // An offset of -330 minutes gives hours 5 and minutes 30; the sign is written
                // separately, so both parts are made absolute.
                val offsetMinutes = offset / 60000
                val hours = abs(offsetMinutes / 60)
                val minutes = abs(offsetMinutes % 60)
                builder.append(if (offset >= 0) '+' else '-')
                q9.a_2.b(builder, hours, 2)
                builder.append(':')
                q9.a_2.b(builder, minutes, 2)
            } else {
                builder.append('Z')
            }
            return builder.toString()
        }

        @JvmStatic
        fun buildBonusUiState(
            state: cashback.CashbackState,
            lastShownAt: Instant?,
            shown: List<*>,
            now: Instant,
            zone: ZoneId,
            showDailyBonus: Boolean?
        ): notify.BonusUiState {
            val tasks = state.tasks
            val account = state.account
            // Guests count as unauthorized, the same as having no account.
            val isAuthorized = account != null && !account.isGuest
            val firstPurchase = tasks.firstOrNull { it.type.equals("FIRST_PURCHASE", ignoreCase = true) }
            val authBonus = tasks.firstOrNull { it.type.equals("AUTH_BONUS", ignoreCase = true) }

            val firstPurchaseOffer = if (!state.hideFirstPurchase) {
                // Unauthorized users who have not finished onboarding always see the
                // first-purchase offer, defaulting to 200 when no task amount exists.
                if (!isAuthorized && !state.isOnboarded) {
                    notify.BonusOffer(firstPurchase?.amount() ?: BigDecimal(200))
                } else if (firstPurchase != null) {
                    val purchaseStatus = firstPurchase.purchaseStatus
                    // The offer is hidden once the task is claimed, completed, or has a pending or
                    // confirmed purchase.
                    if (!firstPurchase.isClaimed &&
                        !firstPurchase.status.equals("COMPLETED", ignoreCase = true) &&
                        !purchaseStatus.equals("PENDING", ignoreCase = true) &&
                        !purchaseStatus.equals("CONFIRMED", ignoreCase = true)
                    ) {
                        notify.BonusOffer(firstPurchase.amount() ?: BigDecimal(200))
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }

            // The auth bonus is offered only before any purchase and until its task is completed;
            // an authorized user needs an existing task to see it, and the amount defaults to 100.
            val authBonusOffer = if ((state.purchases.items as Collection<*>).isEmpty() &&
                !(authBonus?.status).equals("COMPLETED", ignoreCase = true) &&
                (!isAuthorized || authBonus != null)
            ) {
                val amount = authBonus?.amount() ?: BigDecimal(100)
                notify.BonusOffer(amount, cashback.BonusType.AUTH.code())
            } else {
                null
            }

            // the daily bonus board is only used while its section is fresh
            val board = state.dailyBonus?.takeIf {
                state.sections[app.cashback.model.CashbackSection.BONUS]?.status == cashback.LoadStatus.FRESH
            }
            val today = board?.days?.firstOrNull { it.isToday }

            val dailyBonus = if (isAuthorized && board != null && today != null) {
                val date = now.atZone(zone).toLocalDate().toString()
                val day = today.day
                val claimed = today.status == "CLAIMED"
                val dates = board.days.sortedBy { it.day }.map { it.date }
                val firstDay = board.days.minOfOrNull { it.day }
                app.notify.DailyBonusSnapshot(date, day, claimed, dates, firstDay)
            } else {
                null
            }

            val isOnboarded = state.isOnboarded
            // The shown flag is only passed along when there is a daily bonus to show.
            val dailyBonusShown = if (dailyBonus != null) showDailyBonus else null
            return notify.BonusUiState(
                isAuthorized, isOnboarded, lastShownAt, shown, dailyBonus, dailyBonusShown,
                firstPurchaseOffer, authBonusOffer
            )
        }

        @JvmStatic
        fun obtainCachedParams(
            cachedParams: p0.b_2?,
            layoutDirection: h3.m_2,
            style: p0_2,
            density: h3.c_2,
            fontFamilyResolver: z2.h_2
        ): p0.b_2 {
            // Reuses the caller's parameters when direction, resolved style, density and the same
            // font resolver instance all match.
            if (cachedParams != null &&
                layoutDirection == cachedParams.a &&
                v2.e0_2.h(style, layoutDirection) == cachedParams.b &&
                density.density == cachedParams.c.a &&
                fontFamilyResolver === cachedParams.d
            ) {
                return cachedParams
            }
            // Falls back to the last parameters built by any caller, which are shared through a
            // static field and replaced at the end.
            val lastParams = p0.b_2.h
            if (lastParams != null &&
                layoutDirection == lastParams.a &&
                v2.e0_2.h(style, layoutDirection) == lastParams.b &&
                density.density == lastParams.c.a &&
                fontFamilyResolver === lastParams.d
            ) {
                return lastParams
            }
            val textStyle = v2.e0_2.h(style, layoutDirection)
            val densityDimension = h3.d_2(density.density, density.j())
            val fullParams = p0.b_2(layoutDirection, textStyle, densityDimension, fontFamilyResolver)
            p0.b_2.h = fullParams
            return fullParams
        }

        @JvmStatic
        fun resolveComponent(clazz: Class<*>, cachedInstance: Any): Any? {
            // Follows holder objects recursively until one is a component, failing on any other
            // type.
            if (cachedInstance is sa.a_2) {
                return clazz.cast(cachedInstance)
            }
            if (cachedInstance !is sa.b_2) {
                throw IllegalStateException(
                    "Given component holder ${cachedInstance.javaClass} does not implement ${sa.a_2::class.java} or ${sa.b_2::class.java}"
                )
            }
            return resolveComponent(clazz, cachedInstance.c())
        }

        @JvmStatic
        fun readLocalColors(stack: z0.r_2): app.theme.AppColors {
            return stack.j(theme.ColorLocals.LocalColors) as app.theme.AppColors
        }

        @JvmStatic
        fun autofillHints(contentType: m1.l_2): Array<String> {
            return (contentType as m1.e_2).b.toTypedArray()
        }

        @JvmStatic
        fun getHelpOutlineIcon(): y1.g_2 {
            // The icon is built once and cached in a static field for later calls.
            val cached = helpOutlineIcon
            if (cached != null) {
                return cached
            }
            val builder = y1.f_2("AutoMirrored.Outlined.HelpOutline", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, true, 96)
            val fill = s1.j0_2(s1.o_2.b)
            val path = kotlin.jvm.internal.a0_2(3, false)
            path.k(11.0f, 18.0f)
            path.h(2.0f)
            path.p(-2.0f)
            path.h(-2.0f)
            path.p(2.0f)
            path.d()
            path.k(12.0f, 2.0f)
            path.e(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
            path.m(4.48f, 10.0f, 10.0f, 10.0f)
            path.m(10.0f, -4.48f, 10.0f, -10.0f)
            path.l(17.52f, 2.0f, 12.0f, 2.0f)
            path.d()
            path.k(12.0f, 20.0f)
            path.f(-4.41f, 0.0f, -8.0f, -3.59f, -8.0f, -8.0f)
            path.m(3.59f, -8.0f, 8.0f, -8.0f)
            path.m(8.0f, 3.59f, 8.0f, 8.0f)
            path.m(-3.59f, 8.0f, -8.0f, 8.0f)
            path.d()
            path.k(12.0f, 6.0f)
            path.f(-2.21f, 0.0f, -4.0f, 1.79f, -4.0f, 4.0f)
            path.h(2.0f)
            path.f(0.0f, -1.1f, 0.9f, -2.0f, 2.0f, -2.0f)
            path.m(2.0f, 0.9f, 2.0f, 2.0f)
            path.f(0.0f, 2.0f, -3.0f, 1.75f, -3.0f, 5.0f)
            path.h(2.0f)
            path.f(0.0f, -2.25f, 3.0f, -2.5f, 3.0f, -5.0f)
            path.f(0.0f, -2.21f, -1.79f, -4.0f, -4.0f, -4.0f)
            path.d()
            y1.f_2.a(builder, path.a, fill)
            val icon = builder.b()
            helpOutlineIcon = icon
            return icon
        }

        @JvmStatic
        fun eventKey(event: KeyEvent): Long {
            return p1_2.c(event.keyCode)
        }

        @JvmStatic
        fun mainAxisSize(layoutInfo: b0.x_2): Int {
            val size = layoutInfo.g()
            // The packed size holds width in the high half and height in the low half; vertical
            // layouts use height.
            return (if (layoutInfo.e == s.z0_2.Vertical) size and 0xffffffffL else size shr 32).toInt()
        }

        @JvmStatic
        fun dragPosition(event: o.z1_2): Long {
            val dragEvent = event.a_4 as DragEvent
            val x = dragEvent.x
            val y = dragEvent.y
            // Packs x into the high 32 bits and y into the low 32 bits as raw float bits.
            return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        }

        @JvmStatic
        fun packDouble(v: Double): Long {
            return packFloatBits(4294967296L, v.toFloat())
        }

        @JvmStatic
        fun packInt(value: Int): Long {
            return packFloatBits(4294967296L, value.toFloat())
        }
    }

    abstract fun canHandle(clazz: Class<*>): Boolean
    abstract fun findAccessor(clazz: Class<*>, prop: Field): Method?
    abstract fun findConstructor(clazz: Class<*>): Constructor<*>?
    abstract fun getFieldNames(clazz: Class<*>): Array<String>
}
