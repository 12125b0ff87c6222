/*
 * Collects stateless helpers used across the app and exposes them as static members of
 * CommonUtils' companion. They cover composer-level UI helpers that read and write remembered
 * slots directly, URL classification that feeds product-price extraction, font metadata parsing
 * over a buffer from mapFile, small array and operation-stack edits, and routines that pack floats
 * or ints into Long values. isProductUrl and parsePrice both go through isProductPage, so changing
 * a host rule there changes both. The only mutable shared state is the cached help icon and the
 * process-wide TextLayoutParams.last. The composer helpers read remembered slots in a fixed
 * sequence, so their internal call order must stay the same on every composition.
 */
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

import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.toAndroidDragEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.node.traverseAncestors
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.resolveDefaults
import androidx.compose.ui.unit.Density
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.unit.dp
import androidx.emoji2.text.flatbuffer.MetadataList
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.sqlite.SQLiteConnection
import app.core.composeWith
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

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

@OptIn(InternalComposeApi::class)
abstract class CommonUtils {
    companion object {
        /**
         * Holds the icon built by getHelpOutlineIcon. It is null until the first call and is
         * reused by every later call.
         */
        @JvmField
        var helpOutlineIcon: ImageVector? = null

        /**
         * Reports how many rows the most recent INSERT, UPDATE or DELETE on this connection
         * changed, using SQLite's changes() function. It must run on the same connection right
         * after the write to see that count.
         */
        @JvmStatic
        fun getChangesCount(connection: SQLiteConnection): Int {
            val statement = connection.prepare("SELECT changes()")
            // use closes the prepared statement even if stepping or reading throws.
            val changes = statement.use {
                // One step yields the single result row, and column 0 holds the count.
                it.step()
                it.getLong(0)
            }
            return changes.toInt()
        }

        /**
         * Maps a platform key action to a small code: ACTION_DOWN gives 2, ACTION_UP gives 1, and
         * anything else, such as ACTION_MULTIPLE, gives 0.
         */
        @JvmStatic
        fun keyEventType(event: KeyEvent): Int {
            return when (event.action) {
                KeyEvent.ACTION_DOWN -> 2
                KeyEvent.ACTION_UP -> 1
                else -> 0
            }
        }

        /**
         * Reads the current text style set from its composition local, so it must be called during
         * composition with that composer. The cast fails if the local holds another type.
         */
        @JvmStatic
        fun readLocalValue(stack: Composer): app.theme.TextStyles {
            return stack.consume(app.theme.TextStyleFactory.textCache) as app.theme.TextStyles
        }

        /**
         * Returns the 5-bit field that starts at bit lower. Example: value 108 (binary 1101100)
         * with lower 2 shifts to 27 (11011), and masking with 31 keeps 27. Bits above the fifth
         * are dropped.
         */
        @JvmStatic
        fun extractBits(value: Int, lower: Int): Int {
            val result = value shr (lower)
            val mask = (1 shl 5) - 1
            return result and mask
        }

        /**
         * True only for an https URL whose lowercased host and path pass isProductPage.
         * Unparseable strings, other schemes and hostless URIs give false, and a missing path is
         * checked as an empty string.
         */
        @JvmStatic
        fun isProductUrl(url: String): Boolean {
            val uri = runCatching { URI(url) }.getOrNull()
            if (uri == null || uri.scheme != "https") {
                return false
            }
            val host = uri.host ?: return false
            return isProductPage(host.lowercase(Locale.ROOT), uri.path ?: "")
        }

        /**
         * Runs a suspending tool call and always returns a JsonObject: the call's own result when
         * it is one, otherwise an error object naming the exception class.
         */
        @JvmStatic
        suspend fun runTool(call: suspend () -> Any?): JsonObject {
            return try {
                // A result that is null or not a JsonObject makes this cast throw inside the try,
                // so it also ends up as an error object.
                call.invoke() as JsonObject
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Example: an IOException thrown by the call becomes
                // {"error":"client_tool_IOException"}.
                buildJsonObject { put("error", "client_tool_" + e.javaClass.simpleName) }
            }
        }

        /**
         * Maps the whole content behind uri into memory read-only, for readers such as
         * readFontMetadata. Returns null when the resolver yields no descriptor or an IOException
         * occurs; other exception types propagate.
         */
        @JvmStatic
        fun mapFile(context: Context, uri: Uri): MappedByteBuffer? {
            val contentResolver = context.contentResolver
            try {
                contentResolver.openFileDescriptor(uri, "r", null).use { descriptor ->
                    if (descriptor == null) {
                        return null
                    }
                    // Closing the stream and descriptor after mapping does not affect the result,
                    // because a mapped buffer stays valid after its channel is closed.
                    FileInputStream(descriptor.fileDescriptor).use { stream ->
                        val channel = stream.channel
                        val size = channel.size()
                        // Maps from offset 0 over the channel's size at this moment, so growth of
                        // the file after mapping is not seen.
                        return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        /**
         * Puts the float's raw IEEE bits into the low 32 bits and ORs them with type, which
         * supplies the high bits.
         */
        @JvmStatic
        fun packFloatBits(type: Long, value: Float): Long {
            // The mask stops sign extension. For -1f the raw bits are 0xBF800000, toLong gives
            // 0xFFFFFFFFBF800000, and masking leaves 0x00000000BF800000, so the high word of type
            // is kept intact.
            return type or (value.toRawBits().toLong() and 0xffffffffL)
        }

        /**
         * Composer-level form of a clickable that fades its content to half opacity while pressed
         * and shows no other indication. defaults is a bitmask of omitted arguments: bit 1 forces
         * enabled to true and bit 2 forces Role.Button, ignoring the passed values. The two
         * remembered slots are read in a fixed order, so adding or reordering rememberedValue
         * calls would misalign them across compositions.
         */
        @JvmStatic
        fun Modifier.pressFadeClickable(
            enabled: Boolean,
            role: Role?,
            onClick: () -> Unit,
            composer: Composer,
            defaults: Int
        ): Modifier {
            val isEnabled = if ((defaults and 1) != 0) true else enabled
            val buttonRole = if ((defaults and 2) != 0) Role.Button else role
            // The interaction source is created once and kept in this slot, so press state
            // survives recomposition. The pressed-state collector and clickable below share this
            // same instance.
            var remembered = composer.rememberedValue()
            val empty = Composer.Empty
            if (remembered === empty) {
                remembered = MutableInteractionSource()
                composer.updateRememberedValue(remembered)
            }
            val interactionSource = remembered as MutableInteractionSource
            lateinit var isPressed: State<Boolean>
            composeWith(composer, 0) { isPressed = interactionSource.collectIsPressedAsState() }
            // The alpha lambda captures isPressed, so it is rebuilt whenever the state object
            // differs from the remembered one.
            val pressedChanged = composer.changed(isPressed)
            var alphaBlock = composer.rememberedValue()
            if (pressedChanged || alphaBlock === empty) {
                // Reading isPressed.value inside the layer block means a press changes only the
                // layer's alpha, without recomposing the caller.
                alphaBlock = { layer: GraphicsLayerScope -> layer.alpha = if (isPressed.value) 0.5f else 1f }
                composer.updateRememberedValue(alphaBlock)
            }
            // The null indication passed to clickable leaves the alpha fade as the only press
            // feedback.
            @Suppress("UNCHECKED_CAST")
            return this.graphicsLayer(alphaBlock as GraphicsLayerScope.() -> Unit)
                .clickable(interactionSource, null, isEnabled, role = buttonRole, onClick = onClick)
        }

        /**
         * Expects an already lowercased host and returns false for unknown hosts. Each rule
         * accepts the bare domain or any subdomain of it, except the third, which needs an exact
         * host. Example: the path "/catalog/123/detail.aspx" passes the second rule's
         * start-and-end test, while "/catalog/123/" fails it.
         */
        @JvmStatic
        fun isProductPage(host: String, path: String): Boolean {
            return when {
                // The leading dot in the suffix check means a host that merely ends in the same
                // letters, without a dot boundary, does not match.
                host == "ozon.ru" || host.endsWith(".ozon.ru") -> path.startsWith("/product/")
                host == "wildberries.ru" || host.endsWith(".wildberries.ru") -> path.startsWith("/catalog/") && path.endsWith("/detail.aspx")
                host == "market.yandex.ru" -> path.startsWith("/card/") || path.startsWith("/product--")
                host == "lamoda.ru" || host.endsWith(".lamoda.ru") -> path.startsWith("/p/")
                else -> false
            }
        }

        /**
         * Extracts a positive price from parsed page state. It does so only for a product URL
         * whose currency is roubles or unspecified and whose slug agrees with the product title,
         * and returns null whenever any check fails. The URL checks repeat isProductUrl's. redux
         * must carry a "product" map with optional "currency", "name" and "price" entries.
         */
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
            // A missing currency becomes an empty string, which the accepted set includes.
            // Surrounding whitespace and letter case are ignored, so " rub " passes.
            val priceRaw = (product["currency"] as? String)?.trim()?.uppercase(Locale.ROOT) ?: ""
            if (priceRaw !in setOf("", "RUB", "RUR", "₽")) {
                return null
            }
            val title = product["name"] as? String
            // path segments that look like a slug of at least two words
            val segments = (uri.path ?: "").lowercase(Locale.ROOT).split('/').filter { segment ->
                segment.split('-').count { word -> word.count { it.isLetter() } > 3 } >= 2
            }.joinToString("/")
            // Example trace: the path "/product/red-wool-scarf-123/" keeps only
            // "red-wool-scarf-123". "product" has just one long word, while that segment has two
            // ("wool" and "scarf"; "red" has only three letters). A title "Red Wool Scarf" yields
            // the words "wool" and "scarf", and "wool" occurs in the slug, so the title matches.
            // With no slug-like segments the check passes outright, and a blank or missing title
            // fails it.
            val titleMatches = if (segments.isEmpty()) {
                true
            } else if (title == null || title.isBlank()) {
                false
            } else {
                // Title words are split on anything that is not a letter or digit and kept only if
                // longer than three characters. If none remain, the title cannot contradict the
                // slug and the check passes.
                val slugWords = title.lowercase(Locale.ROOT).split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length > 3 }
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
                        // Each character of a Cyrillic title word is replaced by its Latin
                        // spelling from the table. Characters outside the table stay as they are,
                        // so a mixed word keeps its Latin and digit parts.
                        val transliterated = word.map { translitMap[it] ?: it.toString() }.joinToString("")
                        segments.contains(transliterated, ignoreCase = false)
                    }
                }
            }
            if (titleMatches) {
                // Any value type is accepted through toString, so both a number and a string such
                // as "1 299,50" work.
                val price = product["price"]
                if (price != null) {
                    val s6 = price.toString()
                    // Example: "1 299,50" becomes "1299.50", which parses to 1299.50. Only plain
                    // spaces are removed.
                    val normalized = s6.replace(" ", "").replace(',', '.')
                    val parsed = normalized.toBigDecimalOrNull()
                    // Zero, negative and unparseable prices all give null.
                    return if (parsed != null && parsed.signum() > 0) parsed else null
                }
            }
            return null
        }

        /**
         * Locates the emoji metadata inside an OpenType font buffer and returns it as a FlatBuffer
         * MetadataList. It walks the font's table directory to the "meta" table, then that table's
         * data maps to the emoji entry. Throws IOException when the font has more than 100 tables,
         * has no "meta" table, or has no matching data map.
         */
        @JvmStatic
        fun readFontMetadata(buf: MappedByteBuffer): MetadataList {
            // Works on a duplicate so the caller's buffer keeps its position and byte order; the
            // returned list still reads the same underlying memory.
            val buffer = buf.duplicate()
            buffer.order(ByteOrder.BIG_ENDIAN)
            // Skips the 4-byte font version that comes before the table count.
            buffer.position(buffer.position() + 4)
            // numTables is an unsigned 16-bit value, so it is masked to 0..65535 before the range
            // check.
            val numTables = buffer.getShort().toInt() and 0xFFFF
            if (numTables > 100) {
                throw IOException("Cannot read metadata.")
            }
            // Skips the three 16-bit search fields, leaving the position on the first 16-byte
            // table record.
            buffer.position(buffer.position() + 6)
            var metaTableOffset = -1L
            // Each record holds a tag, checksum, offset and length. The checksum and length are
            // skipped, and the loop stops at the first matching tag.
            for (i in 0 until numTables) {
                val tag = buffer.int
                buffer.position(buffer.position() + 4)
                // Offsets are unsigned 32-bit values, so they are widened with a mask instead of
                // being read as a possibly negative Int.
                val offset = buffer.int.toLong() and 0xFFFFFFFFL
                buffer.position(buffer.position() + 4)
                // "meta" table tag
                if (1835365473 == tag) {
                    metaTableOffset = offset
                    break
                }
            }
            if (metaTableOffset != -1L) {
                // Moving by the difference lands exactly on metaTableOffset, the start of the meta
                // table measured from the start of the font.
                buffer.position(buffer.position() + (metaTableOffset - buffer.position()).toInt())
                // Skips the meta table's three leading 32-bit fields, so the next read is the data
                // map count.
                buffer.position(buffer.position() + 12)
                val numDataMaps = buffer.int.toLong() and 0xFFFFFFFFL
                for (i in 0 until numDataMaps) {
                    val tag = buffer.int
                    val dataOffset = buffer.int.toLong() and 0xFFFFFFFFL
                    // Reads and discards the data map's length.
                    buffer.int
                    // "Emji" or "emji" data map tag
                    if (1164798569 == tag || 1701669481 == tag) {
                        // Data map offsets are relative to the start of the meta table, so the
                        // table offset is added to reach the emoji data.
                        buffer.position((dataOffset + metaTableOffset).toInt())
                        // The emoji metadata is a FlatBuffer, which is little-endian, unlike the
                        // big-endian font headers read so far.
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                        return MetadataList.getRootAsMetadataList(buffer)
                    }
                }
            }
            throw IOException("Cannot read metadata.")
        }

        /**
         * Composer-level state read that reports whether the system animator duration scale is 0,
         * and keeps that answer current while the caller stays composed. It must be called during
         * composition. Reading the returned value there subscribes the caller, so a change to the
         * setting recomposes it.
         */
        @JvmStatic
        fun isAnimationDisabled(composer: Composer): Boolean {
            val contentResolver = (composer.consume(LocalContext) as Context).contentResolver
            val resolverChanged = composer.changed(contentResolver)
            var remembered = composer.rememberedValue()
            val empty = Composer.Empty
            // A new state seeded with the current setting is made whenever the context's resolver
            // changes, so a value read through an old resolver is not carried over.
            if (resolverChanged || remembered === empty) {
                remembered = mutableStateOf(areAnimationsDisabled(contentResolver))
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val disabled = remembered as MutableState<Boolean>
            // The effect lambda captures both the state and the resolver, so it is rebuilt if
            // either differs from the last composition.
            val changed = composer.changed(disabled) or composer.changed(contentResolver)
            var effect = composer.rememberedValue()
            if (changed || effect === empty) {
                // Follows the setting while composed: the observer re-reads it on every change.
                effect = { scope: DisposableEffectScope ->
                    val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
                        override fun onChange(selfChange: Boolean) {
                            disabled.value = areAnimationsDisabled(contentResolver)
                        }
                    }
                    contentResolver.registerContentObserver(Settings.Global.getUriFor("animator_duration_scale"), false, observer)
                    scope.onDispose { contentResolver.unregisterContentObserver(observer) }
                }
                composer.updateRememberedValue(effect)
            }
            // The effect is keyed on the resolver only. A new resolver disposes the old observer
            // and registers a fresh one, while other recompositions leave the registration as it
            // is.
            @Suppress("UNCHECKED_CAST")
            composeWith(composer, 0) { DisposableEffect(contentResolver, effect as DisposableEffectScope.() -> DisposableEffectResult) }
            // Returns the current value; later changes arrive through the state and trigger
            // recomposition.
            return disabled.value
        }

        /**
         * A missing setting counts as scale 1.0, and only an exact 0 means disabled, so a reduced
         * scale such as 0.5 returns false.
         */
        @JvmStatic
        fun areAnimationsDisabled(resolver: ContentResolver): Boolean {
            return Settings.Global.getFloat(resolver, "animator_duration_scale", 1.0f) == 0.0f
        }

        /**
         * Writes value into the object-argument block of the most recently pushed operation. The
         * block starts at objectArgsSize minus that operation's object count. Example: a size of
         * 10 and an operation with 3 objects give base 7, so index 1 writes slot 8. At least one
         * operation must be pushed and index must be below its object count; neither is checked
         * here.
         */
        @JvmStatic
        fun setObjectArg(operations: OperationStack, index: Int, value: Any?) {
            operations.objectArgs[operations.objectArgsSize - operations.opCodes[operations.opCodesSize - 1].objects + index] = value
        }

        /**
         * Uses the same addressing as setObjectArg for two slots, computing the block base once.
         */
        @JvmStatic
        fun setObjectArgs(operations: OperationStack, firstIndex: Int, firstValue: Any?, secondIndex: Int, secondValue: Any?) {
            val base = operations.objectArgsSize - operations.opCodes[operations.opCodesSize - 1].objects
            val values = operations.objectArgs
            values[firstIndex + base] = firstValue
            values[base + secondIndex] = secondValue
        }

        /**
         * True for http or https in any letter case, with a non-blank host and no user-info part
         * such as "user@" before the host. Parse errors give false.
         */
        @JvmStatic
        fun isWebUrl(url: String): Boolean {
            return runCatching {
                val uri = URI(url)
                val schemes = setOf("https", "http")
                val scheme = uri.scheme?.lowercase(Locale.ROOT)
                schemes.contains(scheme) && !uri.host.isNullOrBlank() && uri.userInfo == null
            }.getOrDefault(false)
        }

        /**
         * Composer-level screen entry. It resolves the CodeViewModel when none is passed, collects
         * its UI state and renders codeContent with an event callback bound to the model. The
         * restart group lets the runtime re-run just this function later.
         */
        @JvmStatic
        fun codeScreen(viewModel: app.data.query.CodeViewModel?, composer: Composer, changed: Int) {
            var screenViewModel = viewModel
            composer.startRestartGroup(1512937144)
            // Bit 2 is always set, so the skip branch is possible only when bit 1 of changed is
            // clear and the composer is skipping.
            val dirty = changed or 2
            if ((dirty and 3) != 2 || !composer.skipping) {
                composer.startDefaults()
                // Bit 1 of changed marks a call whose default arguments were already resolved.
                // When defaults are still valid, the model passed in is reused instead of being
                // looked up again.
                if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                    composer.skipToGroupEnd()
                } else {
                    // The model comes from the nearest ViewModelStoreOwner, so repeated
                    // compositions under the same owner get the same instance. With no owner this
                    // throws.
                    var current: ViewModelStoreOwner? = null
                    composeWith(composer, 0) { current = LocalViewModelStoreOwner.current }
                    val owner = current
                        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                    val factory = createViewModelFactory(owner, composer)
                    // Creation extras come from the owner when it supplies defaults, and are empty
                    // otherwise.
                    val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
                    composeWith(composer, 0) { screenViewModel = viewModel(app.data.query.CodeViewModel::class, owner, null, factory, extras) }
                }
                val model = screenViewModel as app.data.query.CodeViewModel
                composer.endDefaults()
                lateinit var stateHolder: State<app.data.query.CodeUiState>
                // collectAsState subscribes to the flow, so each new state it emits recomposes
                // this screen.
                composeWith(composer, 0) { stateHolder = model.uiStateFlow.collectAsState() }
                val uiState = stateHolder.value
                val modelChanged = composer.changed(model)
                var onEvent = composer.rememberedValue()
                // The callback is rebuilt only when the model instance changes, so codeContent
                // receives a stable function reference across recompositions.
                if (modelChanged || onEvent === Composer.Empty) {
                    val reference: (app.data.query.CodeEvent) -> Unit = model::onEvent
                    composer.updateRememberedValue(reference)
                    onEvent = reference
                }
                @Suppress("UNCHECKED_CAST")
                screens.CodeScreens.codeContent(uiState, onEvent as (app.data.query.CodeEvent) -> Unit, composer, 0)
                screenViewModel = model
            } else {
                composer.skipToGroupEnd()
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                val scoped = screenViewModel
                // Restarts pass the resolved model and set bit 1, so a re-run reuses that model
                // instead of resolving defaults again.
                scope.updateScope { c, _ -> codeScreen(scoped, c, changed or 1) }
            }
        }

        /**
         * Wraps one autofill hint into a content type; autofillHints reads it back.
         */
        @JvmStatic
        fun wrapAutofillText(text: String): AutofillContentType {
            return AutofillContentType(setOf(text))
        }

        /**
         * Decides whether a fling into an edge should be absorbed by the overscroll effect.
         * Returns the velocity the effect consumed, or 0. It estimates how far the velocity would
         * travel along the fling spline, using FLING_FRICTION and DECELERATION_RATE. It then
         * compares that distance with how far the edge is already stretched, multiplied by
         * edgeSize.
         */
        @JvmStatic
        fun absorbEdgeVelocity(
            effect: EdgeEffect,
            velocity: Float,
            edgeSize: Float,
            density: Density
        ): Float {
            val physicalCoefficient = (density.density * 386.0878f * 160.0f * 0.84f).toDouble()
            val distance = (abs(velocity) * 0.35f).toDouble()
            val ratio = FLING_FRICTION * physicalCoefficient
            val logValue = ln(distance / ratio)
            // fling distance the velocity would cover
            val flingDistance = (exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * logValue) * ratio).toFloat()
            val sdk = Build.VERSION.SDK_INT
            // EdgeEffect.getDistance exists only from API 31. Below that the limit is 0, so only a
            // computed distance of 0, which a zero velocity gives, takes this branch.
            if (flingDistance <= (if (sdk >= 31) effect.distance else 0.0f) * edgeSize) {
                val intVelocity = kotlin.math.round(velocity).toInt()
                // From API 31 the effect always takes the velocity. Earlier versions absorb only
                // when the effect has finished animating, yet the velocity is still returned as
                // consumed.
                if (sdk >= 31) {
                    effect.onAbsorb(intVelocity)
                    return velocity
                }
                if (effect.isFinished) {
                    effect.onAbsorb(intVelocity)
                }
                return velocity
            }
            // Returns 0 when the fling would travel farther than the stretched edge allows.
            return 0.0f
        }

        /**
         * Returns a new array two slots longer, with key and value placed at index and index+1 and
         * later items shifted right. Example: [a, b, c, d] with index 2 gives [a, b, key, value,
         * c, d]. index must lie in 0..array.size, or copyInto throws.
         */
        @JvmStatic
        fun insertEntryAtIndex(array: Array<Any?>, index: Int, key: Any?, value: Any?): Array<Any?> {
            val result = arrayOfNulls<Any?>(array.size + 2)
            array.copyInto(result, endIndex = index)
            array.copyInto(result, index + 2, index, array.size)
            result[index] = key
            result[index + 1] = value
            return result
        }

        /**
         * Returns a new array two slots shorter, without the slots at index and index+1. Example:
         * [a, b, k, v, c] with index 2 gives [a, b, c]. index+2 must not exceed the size.
         */
        @JvmStatic
        fun removeEntryAtIndex(index: Int, array: Array<Any?>): Array<Any?> {
            val result = arrayOfNulls<Any?>(array.size - 2)
            array.copyInto(result, endIndex = index)
            array.copyInto(result, index, index + 2, array.size)
            return result
        }

        /**
         * Single-slot form of the removal: [a, b, c] with index 1 gives [a, c].
         */
        @JvmStatic
        fun removeAtIndex(index: Int, array: Array<Any?>): Array<Any?> {
            val result = arrayOfNulls<Any?>(array.size - 1)
            array.copyInto(result, endIndex = index)
            array.copyInto(result, index, index + 1, array.size)
            return result
        }

        /**
         * Turns address-bar input into a URL to open. A web URL with a scheme is returned as
         * typed, a bare domain-like token gets https prepended, and anything else becomes a search
         * query URL. Returns an empty string for blank input and for URIs with a non-web scheme or
         * without a usable host.
         */
        @JvmStatic
        fun toUrlOrSearch(input: String): String {
            val text = input.trim()
            if (text.length == 0) {
                return ""
            }
            val uri = runCatching { URI(text) }.getOrNull()
            // Any parsed scheme decides the outcome here. "mailto:a" returns an empty string, and
            // so does "localhost:8080", because "localhost" parses as its scheme.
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
                    // toASCIIString percent-encodes any non-ASCII characters in the result.
                    return withScheme.toASCIIString()
                }
            }
            // URLEncoder form-encodes the query, so spaces become "+": "hello world" is sent as
            // "hello+world".
            return "https://yandex.ru/search/?text=" + URLEncoder.encode(text, "UTF-8")
        }

        /**
         * Validates a half-open range against size. Bounds problems throw
         * IndexOutOfBoundsException first, then a reversed range throws IllegalArgumentException,
         * and an empty range with startIndex equal to endIndex passes. Example: start 3, end 2,
         * size 5 throws IllegalArgumentException; end 6 with size 5 throws
         * IndexOutOfBoundsException.
         */
        @JvmStatic
        fun checkStartEndIndexes(startIndex: Int, endIndex: Int, size: Int) {
            if (startIndex < 0 || endIndex > size) {
                throw IndexOutOfBoundsException("startIndex: $startIndex, endIndex: $endIndex, size: $size")
            }
            if (startIndex > endIndex) {
                throw IllegalArgumentException("startIndex: $startIndex > endIndex: $endIndex")
            }
        }

        /**
         * Runs the same checks in the same order as checkStartEndIndexes, with messages naming
         * fromIndex and toIndex.
         */
        @JvmStatic
        fun checkFromToIndexes(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        /**
         * Builds the text context menu for node. Every ancestor registered under the provider key
         * adds its items and filters to one shared builder. The combined list is then filtered and
         * its separators tidied. Example: [separator, Copy, separator, separator, Paste rejected
         * by a filter, separator] ends as [Copy].
         */
        @JvmStatic
        fun createFilteredList(node: androidx.compose.ui.node.DelegatableNode): TextContextMenuData {
            val builder = TextContextMenuBuilder()
            node.traverseAncestors(TextContextMenuProvider.TraverseKey) { provider: androidx.compose.ui.node.TraversableNode ->
                (provider as TextContextMenuProvider).buildMenu(builder)
                // Returning true keeps the traversal going, so every matching ancestor
                // contributes, not just the nearest one.
                true
            }

            val snapshot = ArrayList<TextContextMenuComponent>()
            val items = builder.components
            val itemCount = items.size
            val separator = TextContextMenuSeparator
            var prevInterval: TextContextMenuComponent? = null

            for (index in 0 until itemCount) {
                val interval = items[index]
                // leading separators are dropped
                if (snapshot.isEmpty() && interval === separator) {
                    continue
                }
                // consecutive separators collapse into one, other items must pass every filter
                if (interval !== separator || prevInterval !== separator) {
                    var accepted = true
                    if (interval !== separator) {
                        val filters = builder.filters
                        for (filterIndex in 0 until filters.size) {
                            if (!filters[filterIndex].invoke(interval)) {
                                accepted = false
                                break
                            }
                        }
                    }
                    // prevInterval moves only on accepted items, so a separator that follows a
                    // rejected item still collapses with an earlier separator.
                    if (accepted) {
                        snapshot.add(interval)
                        prevInterval = interval
                    }
                }
            }

            // a trailing separator is dropped
            val last = if (snapshot.isNotEmpty()) snapshot[snapshot.size - 1] else null
            if (last === separator) {
                snapshot.removeAt(snapshot.size - 1)
            }
            return TextContextMenuData(snapshot)
        }

        /**
         * Returns a Hilt view-model factory wrapping the owner's default factory when the owner
         * provides one, and null otherwise, so the caller falls back to default creation. The
         * replace groups give each branch its own composition group, keeping slot positions
         * consistent when the branch taken changes.
         */
        @JvmStatic
        fun createViewModelFactory(owner: ViewModelStoreOwner, composer: Composer): ViewModelProvider.Factory? {
            if (owner is HasDefaultViewModelProviderFactory) {
                composer.startReplaceGroup(-1968186822)
                var context = composer.consume(LocalContext) as Context
                val delegateFactory = owner.defaultViewModelProviderFactory
                // Walks the ContextWrapper chain to the first ComponentActivity. If the chain ends
                // without one, it throws with the innermost context in the message.
                while (context is ContextWrapper) {
                    if (context is androidx.activity.ComponentActivity) {
                        val factory = HiltViewModelFactory.createInternal(context, delegateFactory)
                        composer.endReplaceGroup()
                        return factory
                    }
                    context = context.baseContext
                }
                throw IllegalStateException(
                    "Expected an activity context for creating a HiltViewModelFactory but instead found: $context"
                )
            }
            composer.startReplaceGroup(-1968008324)
            composer.endReplaceGroup()
            return null
        }

        /**
         * Formats a Date as an ISO 8601 timestamp with milliseconds. Every field is zero-padded to
         * a fixed width, so month 3 prints as 03 and millisecond 7 as 007.
         */
        @JvmStatic
        fun formatIso8601(date: Date): String {
            // The zone is fixed to UTC, so the offset is 0 and the string ends in 'Z'.
            val timeZone = java.util.TimeZone.getTimeZone("UTC")
            val calendar: Calendar = GregorianCalendar(timeZone, Locale.US)
            calendar.time = date
            val zoneLength = if (timeZone.rawOffset == 0) 1 else 6
            val builder = StringBuilder(23 + zoneLength)
            padInt(builder, calendar.get(Calendar.YEAR), 4)
            builder.append('-')
            // Calendar months count from 0, hence the +1.
            padInt(builder, calendar.get(Calendar.MONTH) + 1, 2)
            builder.append('-')
            padInt(builder, calendar.get(Calendar.DAY_OF_MONTH), 2)
            builder.append('T')
            padInt(builder, calendar.get(Calendar.HOUR_OF_DAY), 2)
            builder.append(':')
            padInt(builder, calendar.get(Calendar.MINUTE), 2)
            builder.append(':')
            padInt(builder, calendar.get(Calendar.SECOND), 2)
            builder.append('.')
            padInt(builder, calendar.get(Calendar.MILLISECOND), 3)
            val offset = timeZone.getOffset(calendar.timeInMillis)
            if (offset != 0) {
                val offsetMinutes = offset / 60000
                val hours = abs(offsetMinutes / 60)
                val minutes = abs(offsetMinutes % 60)
                builder.append(if (offset >= 0) '+' else '-')
                padInt(builder, hours, 2)
                builder.append(':')
                padInt(builder, minutes, 2)
            } else {
                builder.append('Z')
            }
            return builder.toString()
        }

        /**
         * Decides which bonus prompts to offer: a first-purchase offer, an auth-bonus offer and a
         * daily-bonus snapshot, each null when it does not apply. They are combined with the
         * passed display history into one BonusUiState. Tasks are matched by kind ignoring case,
         * and only the first task of each kind is used.
         */
        @JvmStatic
        fun buildBonusUiState(
            state: app.cashback.model.CashbackState,
            lastShownAt: Instant?,
            shown: List<*>,
            now: Instant,
            zone: ZoneId,
            showDailyBonus: Boolean?
        ): notify.BonusUiState {
            val tasks = state.tasks
            val account = state.account
            // A guest account counts as unauthorized, the same as having no account.
            val isAuthorized = account != null && !account.isGuest
            val firstPurchase = tasks.firstOrNull { it.kind.equals("FIRST_PURCHASE", ignoreCase = true) }
            val authBonus = tasks.firstOrNull { it.kind.equals("AUTH_BONUS", ignoreCase = true) }

            // Once a first purchase is detected, no offer is made. An unauthorized user who is not
            // onboarded is offered the task reward, or 200 when no task exists.
            val firstPurchaseOffer = if (!state.firstPurchaseDetected) {
                if (!isAuthorized && !state.isOnboarded) {
                    notify.BonusOffer(firstPurchase?.rewardRub ?: BigDecimal(200))
                } else if (firstPurchase != null) {
                    val purchaseStatus = firstPurchase.accrualStatus
                    // An authorized or onboarded user sees the offer only while the task is
                    // unclaimed and not completed, and its accrual is neither pending nor
                    // confirmed.
                    if (!firstPurchase.isClaimed &&
                        !firstPurchase.status.equals("COMPLETED", ignoreCase = true) &&
                        !purchaseStatus.equals("PENDING", ignoreCase = true) &&
                        !purchaseStatus.equals("CONFIRMED", ignoreCase = true)
                    ) {
                        notify.BonusOffer(firstPurchase.rewardRub ?: BigDecimal(200))
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }

            // Offered only while the operations list is empty and the auth task is not completed.
            // A missing task has a null status, which does not equal "COMPLETED", so it passes
            // that test. Authorized users also need the task to exist, and the amount defaults to
            // 100.
            val authBonusOffer = if ((state.operations as Collection<*>).isEmpty() &&
                !(authBonus?.status).equals("COMPLETED", ignoreCase = true) &&
                (!isAuthorized || authBonus != null)
            ) {
                val amount = authBonus?.rewardRub ?: BigDecimal(100)
                notify.BonusOffer(amount, app.cashback.model.BonusType.AUTH.code())
            } else {
                null
            }

            // the daily bonus board is only used while its section is fresh
            val board = state.bonus?.takeIf {
                state.loads[app.cashback.model.CashbackSection.BONUS]?.status == app.cashback.model.LoadStatus.FRESH
            }
            val today = board?.days?.firstOrNull { it.isCurrent }

            // The daily snapshot needs an authorized user, a board whose section loaded fresh and
            // a day marked as current.
            val dailyBonus = if (isAuthorized && board != null && today != null) {
                // The date is today's local date in zone, in ISO form, so the same instant can
                // give different days in different zones.
                val date = now.atZone(zone).toLocalDate().toString()
                val day = today.number
                val claimed = today.status == "CLAIMED"
                // Amounts are ordered by day number and truncated to Int, so 10.9 becomes 10.
                val dates = board.days.sortedBy { it.number }.mapTo(ArrayList()) { it.amount.toInt() }
                val firstDay = board.days.minOfOrNull { it.number }
                app.notify.DailyBonusSnapshot(date, day, claimed, dates, firstDay)
            } else {
                null
            }

            val isOnboarded = state.isOnboarded
            // The shown flag is passed through only alongside a snapshot and is null otherwise.
            val dailyBonusShown = if (dailyBonus != null) showDailyBonus else null
            return notify.BonusUiState(
                isAuthorized, isOnboarded, lastShownAt, shown, dailyBonus, dailyBonusShown,
                firstPurchaseOffer, authBonusOffer
            )
        }

        /**
         * Returns layout parameters for the given inputs. It reuses the caller's cached value
         * first, then the process-wide last value, and builds new parameters only if neither
         * matches. A match needs the same layout direction, an equal style after resolveDefaults,
         * the same density value and the identical resolver instance; fontScale is not compared. A
         * newly built value replaces TextLayoutParams.last.
         */
        @JvmStatic
        fun obtainCachedParams(
            cachedParams: TextLayoutParams?,
            layoutDirection: androidx.compose.ui.unit.LayoutDirection,
            style: androidx.compose.ui.text.TextStyle,
            density: Density,
            fontFamilyResolver: androidx.compose.ui.text.font.FontFamily.Resolver
        ): TextLayoutParams {
            if (cachedParams != null &&
                layoutDirection == cachedParams.layoutDirection &&
                resolveDefaults(style, layoutDirection) == cachedParams.style &&
                density.density == cachedParams.density.density &&
                fontFamilyResolver === cachedParams.fontFamilyResolver
            ) {
                return cachedParams
            }
            val lastParams = TextLayoutParams.last
            if (lastParams != null &&
                layoutDirection == lastParams.layoutDirection &&
                resolveDefaults(style, layoutDirection) == lastParams.style &&
                density.density == lastParams.density.density &&
                fontFamilyResolver === lastParams.fontFamilyResolver
            ) {
                return lastParams
            }
            // The density is copied into a new Density that holds only density and fontScale.
            val textStyle = resolveDefaults(style, layoutDirection)
            val densityDimension = Density(density.density, density.fontScale)
            val fullParams = TextLayoutParams(layoutDirection, textStyle, densityDimension, fontFamilyResolver)
            TextLayoutParams.last = fullParams
            return fullParams
        }

        /**
         * Unwraps component holders until it reaches a generated component, then casts it to
         * clazz. Each GeneratedComponentManager is replaced by its generatedComponent() and
         * checked again, so nested managers are followed to the end. Any other holder type throws
         * IllegalStateException, and a component that is not a clazz fails the cast.
         */
        @JvmStatic
        fun resolveComponent(clazz: Class<*>, cachedInstance: Any): Any? {
            if (cachedInstance is GeneratedComponent) {
                return clazz.cast(cachedInstance)
            }
            if (cachedInstance !is GeneratedComponentManager<*>) {
                throw IllegalStateException(
                    "Given component holder ${cachedInstance.javaClass} does not implement ${GeneratedComponent::class.java} or ${GeneratedComponentManager::class.java}"
                )
            }
            return resolveComponent(clazz, cachedInstance.generatedComponent()!!)
        }

        /**
         * Reads the current color set from the theme's composition local; must be called during
         * composition.
         */
        @JvmStatic
        fun readLocalColors(stack: Composer): app.theme.AppColors {
            return stack.consume(app.theme.ColorTheme.defaultTheme) as app.theme.AppColors
        }

        /**
         * Reverses wrapAutofillText, returning the hints in the set's iteration order. contentType
         * must be an AutofillContentType.
         */
        @JvmStatic
        fun autofillHints(contentType: Any): Array<String> {
            return (contentType as AutofillContentType).hints.toTypedArray()
        }

        /**
         * Builds the 24 by 24 help-outline vector on first use and caches it in helpOutlineIcon.
         * autoMirror lets it flip in right-to-left layouts.
         */
        @JvmStatic
        fun getHelpOutlineIcon(): ImageVector {
            val cached = helpOutlineIcon
            if (cached != null) {
                return cached
            }
            val builder = ImageVector.Builder("AutoMirrored.Outlined.HelpOutline", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = true)
            val fill = SolidColor(Color.Black)
            // The closed subpaths draw a 2 by 2 dot, two circles centred at 12,12 with radius 10
            // and 8, and the question mark's curve, all filled black.
            val path = PathBuilder()
            path.moveTo(11.0f, 18.0f)
            path.horizontalLineToRelative(2.0f)
            path.verticalLineToRelative(-2.0f)
            path.horizontalLineToRelative(-2.0f)
            path.verticalLineToRelative(2.0f)
            path.close()
            path.moveTo(12.0f, 2.0f)
            path.curveTo(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
            path.reflectiveCurveToRelative(4.48f, 10.0f, 10.0f, 10.0f)
            path.reflectiveCurveToRelative(10.0f, -4.48f, 10.0f, -10.0f)
            path.reflectiveCurveTo(17.52f, 2.0f, 12.0f, 2.0f)
            path.close()
            path.moveTo(12.0f, 20.0f)
            path.curveToRelative(-4.41f, 0.0f, -8.0f, -3.59f, -8.0f, -8.0f)
            path.reflectiveCurveToRelative(3.59f, -8.0f, 8.0f, -8.0f)
            path.reflectiveCurveToRelative(8.0f, 3.59f, 8.0f, 8.0f)
            path.reflectiveCurveToRelative(-3.59f, 8.0f, -8.0f, 8.0f)
            path.close()
            path.moveTo(12.0f, 6.0f)
            path.curveToRelative(-2.21f, 0.0f, -4.0f, 1.79f, -4.0f, 4.0f)
            path.horizontalLineToRelative(2.0f)
            path.curveToRelative(0.0f, -1.1f, 0.9f, -2.0f, 2.0f, -2.0f)
            path.reflectiveCurveToRelative(2.0f, 0.9f, 2.0f, 2.0f)
            path.curveToRelative(0.0f, 2.0f, -3.0f, 1.75f, -3.0f, 5.0f)
            path.horizontalLineToRelative(2.0f)
            path.curveToRelative(0.0f, -2.25f, 3.0f, -2.5f, 3.0f, -5.0f)
            path.curveToRelative(0.0f, -2.21f, -1.79f, -4.0f, -4.0f, -4.0f)
            path.close()
            builder.addPath(path.nodes, fill = fill)
            val icon = builder.build()
            helpOutlineIcon = icon
            return icon
        }

        /**
         * Returns the Compose key code for the event's platform key code, through the Key wrapper.
         */
        @JvmStatic
        fun eventKey(event: KeyEvent): Long {
            return Key(event.keyCode).keyCode
        }

        /**
         * Returns the viewport's length along the scroll axis: height for vertical lists, width
         * otherwise. Width and height are packed into the high and low halves of one Long, then
         * one half is taken. Example: a 1080 by 2400 viewport gives 2400 when vertical.
         */
        @JvmStatic
        fun mainAxisSize(layoutInfo: LazyListLayoutInfo): Int {
            val size = layoutInfo.viewportSize.let { (it.width.toLong() shl 32) or it.height.toLong() }
            return (if (layoutInfo.orientation == Orientation.Vertical) size and 0xffffffffL else size shr 32).toInt()
        }

        /**
         * Packs the drop position with x's raw float bits in the high half and y's in the low
         * half. Masking y stops a negative y's sign extension from overwriting x.
         */
        @JvmStatic
        fun dragPosition(event: DragAndDropEvent): Long {
            val dragEvent: DragEvent = event.toAndroidDragEvent()
            val x = dragEvent.x
            val y = dragEvent.y
            return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        }

        /**
         * Narrows the value to Float first, so any precision beyond a float is lost, then tags it
         * through packFloatBits with a fixed constant.
         */
        @JvmStatic
        fun packDouble(v: Double): Long {
            return packFloatBits(4294967296L, v.toFloat())
        }

        /**
         * Large ints lose precision as floats: 16777217 packs as 16777216.
         */
        @JvmStatic
        fun packInt(value: Int): Long {
            return packFloatBits(4294967296L, value.toFloat())
        }

        // The fling spline's constants: scroll friction and the deceleration rate ln(0.78)/ln(0.9).
        private const val FLING_FRICTION = 0.015
        private val DECELERATION_RATE = ln(0.78) / ln(0.9)

        /**
         * Left-pads the value with zeros to length. Longer values are not cut, so a five-digit
         * year stays five digits.
         */
        private fun padInt(builder: StringBuilder, value: Int, length: Int) {
            builder.append(value.toString().padStart(length, '0'))
        }
    }

    /**
     * These four reflection lookups are left to subclasses; nothing in the companion calls them.
     */
    abstract fun canHandle(clazz: Class<*>): Boolean
    abstract fun findAccessor(clazz: Class<*>, prop: Field): Method?
    abstract fun findConstructor(clazz: Class<*>): Constructor<*>?
    abstract fun getFieldNames(clazz: Class<*>): Array<String>
}
