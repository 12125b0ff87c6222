/*
 * Implements one Function1 whose behaviour is picked by the integer kind given at construction.
 * Each branch of invoke casts captured and the input to the types it expects, then either does a
 * side effect and returns Unit or returns a value. The branches cover edit-command logging, pager
 * and text-field scrolling, JSON log parsing, collection formatting, dialog windows, snapshot read
 * tracking, menus, navigation, serial descriptors and border drawing. A kind paired with the wrong
 * captured or input type fails at the cast. Any kind outside 0 to 28 draws a border and caches a
 * path, bitmap, canvas and draw scope on the BorderNode between calls.
 */
package util

import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.cards.state.CardsViewModel
import app.navigation.Destination
import app.navigation.RouteDestination
import border.BitmapBorderDraw
import border.BorderCache
import border.BorderNode
import border.RectBorderDraw
import border.RoundBorderDraw
import builders.DescriptorFactory
import callbacks.CapturedCallback
import cardmodel.CardEntry
import collection.ReadCountMap
import contextmenu.ContextMenuDataNode
import contextmenu.MenuNode
import app.metrics.Descriptor
import descriptors.DescriptorBuilder
import descriptors.SerialKinds
import dialogs.DialogDisposeResult
import dialogs.DialogWindowHolder
import drawcache.CacheScope
import drawing.CanvasScope
import drawing.DrawArea
import drawing.FillStyle
import drawing.PaintStyle
import drawing.StrokeStyle
import editing.EditProcessor
import effects.EffectSource
import geometry.RoundBox
import geometry.Sizes
import graphics.BitmapConfig
import graphics.ColorUtils
import graphics.LayerScope
import graphics.NativeCanvases
import graphics.PathOutline
import graphics.Paths
import graphics.RectOutline
import graphics.RoundedOutline
import graphics.ShapeOutline
import graphics.ShapePath
import graphics.TintFilter
import handles.CursorHandleState
import handles.HandleAnchor
import handles.HandleInfo
import handles.HandleSemantics
import items.ListItem
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import json.LogMapType
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt
import logging.LogReader
import logs.LogLevel
import logs.LogRecord
import menu.MenuBuilder
import navigation.NavigateOptions
import network.RequestState
import nodes.NodeLocals
import nodes.TraversalNode
import notifications.PermissionHandler
import notifications.PermissionResultReceived
import observer.SnapshotObserver
import pager.PagerScrollable
import platform.LinkOpener
import primitives.StringDescriptors
import render.CapturedDraw
import render.DrawDelegate
import runtime.ObservableState
import select.SelectedIndexHolder
import semantics.PropertyReceiver
import serial.PolymorphicCodec
import settings.OpenPrivacyPolicy
import sizes.SizeConversions
import tasks.CancelHandle
import textfield.HandleKind
import textfield.ScrollOffsets
import textinput.CodePointDeleteCommand
import textinput.CommitTextCommand
import textinput.CursorSelectionCommand
import textinput.DeleteAllCommand
import textinput.EditCommand
import textinput.FinishComposingTextCommand
import textinput.SetComposingTextCommand
import textinput.SurroundingDeleteCommand
import textinput.TextRangeCommand
import traversal.Visitor
import traversal.VisitorHolder
import units.DpValues

// One function object for many captured lambdas; [kind] selects the body and [captured] is its captured value.
class CapturedFunction(val kind: Int, val captured: Any?) : kotlin.jvm.functions.Function1<Any?, Any?> {

    constructor(kind: Int, captured: Any?, extra: Any?) : this(kind, captured)

    /**
     * The input is cast per branch, so callers must pass the type the chosen kind expects;
     * branches that only act return Unit.
     */
    override fun invoke(input: Any?): Any? = when (kind) {
        // Kinds 0, 1 and 24 do not use the input; each wraps the captured owner in a new
        // CapturedDisposable with its own inner kind.
        0 -> CapturedDisposable(0, captured as EffectOwner)
        1 -> CapturedDisposable(2, captured as EffectHost)
        2 -> {
            // With no visitor the result is true; otherwise the visitor's own result for the input
            // is returned.
            val visitor = captured as Visitor?
            if (visitor != null) visitor.visit(input) else true
        }
        // Describes one edit command for a log line; the current command is marked with " > ".
        3 -> {
            val current = captured as EditCommand?
            val command = input as EditCommand
            buildString {
                // The three-space prefix keeps unmarked lines aligned with the marked one; the
                // match is by identity, not equality.
                append(if (current === command) " > " else "   ")
                when (command) {
                    is CommitTextCommand -> {
                        // Only the length of the committed text is logged, never the text itself.
                        val builder = StringBuilder("CommitTextCommand(text.length=")
                        builder.append(command.annotatedString.text.length)
                        builder.append(", newCursorPosition=")
                        // The outer append adds the string returned by Builders.appendIntAndChar
                        // for the prepared builder, the cursor position and the closing
                        // parenthesis.
                        append(Builders.appendIntAndChar(builder, command.newCursorPosition, ')'))
                    }
                    is SetComposingTextCommand -> {
                        val builder = StringBuilder("SetComposingTextCommand(text.length=")
                        builder.append(command.annotatedString.text.length)
                        builder.append(", newCursorPosition=")
                        append(Builders.appendIntAndChar(builder, command.newCursorPosition, ')'))
                    }
                    is TextRangeCommand -> append(command.toString())
                    is SurroundingDeleteCommand -> append(command.toString())
                    is CodePointDeleteCommand -> append(command.toString())
                    is CursorSelectionCommand -> append(command.toString())
                    is FinishComposingTextCommand -> append("FinishComposingTextCommand()")
                    is DeleteAllCommand -> append("DeleteAllCommand()")
                    else -> append("Unknown EditCommand: " + (command::class.simpleName ?: "{anonymous EditCommand}"))
                }
            }
        }
        4 -> {
            val scrollable = captured as PagerScrollable
            val delta = input as Float
            val state = scrollable.state
            // The scroll delta is turned into a whole number of pages: delta 260 with page size
            // 100 gives 2.6, rounded to 3. A page size of 0 gives a shift of 0 and avoids dividing
            // by zero.
            val pageShift = (if (state.pageSize() != 0) delta / state.pageSize() else 0.0f).roundToInt()
            // The target page is coerced by the pager state before it is published, so a large
            // delta cannot move past the page range.
            val target = state.coercePage(state.currentPage() + pageShift)
            state.targetPage.update(target)
            Unit
        }
        // Reads one stored log record from JSON; returns null when there is no map or no body.
        5 -> {
            val logReader = captured as LogReader
            val stream = input as InputStream
            val codec = logReader.json()
            // The stream is read as UTF-8 through an 8192-character buffer.
            val reader = BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192)
            @Suppress("UNCHECKED_CAST")
            val map = codec.parser.fromJson(reader, LogMapType().type) as Map<String, Any?>?
            var record: Any? = null
            if (map != null) {
                val body = map["body"] as? String
                if (body != null) {
                    // A missing level defaults to "info", and the name is trimmed and lower-cased,
                    // so " WARN " is matched as "warn".
                    val levelName = (map["level"] as? String) ?: "info"
                    val normalizedLevel = levelName.trim().lowercase(Locale.ROOT)
                    // A level name with no matching entry falls back to LogLevel.INFO rather than
                    // failing.
                    val level = LogLevel.entries.firstOrNull { it.levelName == normalizedLevel } ?: LogLevel.INFO
                    // Missing attributes and feature flag keys become empty collections, so the
                    // record never holds null for them.
                    val attributes = (map["attributes"] as? Map<*, *>) ?: emptyMap<Any?, Any?>()
                    var timeUnixNano = map["timeUnixNano"] as? String
                    if (timeUnixNano == null) {
                        // Strictly increasing nanosecond timestamp shared by all records.
                        val now = System.currentTimeMillis() * 1000000L
                        var next: Long
                        do {
                            val counter = LogRecord.lastTimestamp
                            val last = counter.get()
                            // For example, if last is 5000000 and now is also 5000000, next
                            // becomes 5000001; a failed compareAndSet means another thread moved
                            // the counter, so the loop re-reads it.
                            next = if (now > last) now else 1L + last
                        } while (!counter.compareAndSet(last, next))
                        timeUnixNano = next.toString()
                    }
                    // Without an observed time, the record reuses its own time, whether that came
                    // from the map or was generated above.
                    val observedTimeUnixNano = (map["observedTimeUnixNano"] as? String) ?: timeUnixNano
                    val featureFlagKeys = (map["featureFlagKeys"] as? List<*>) ?: emptyList<Any?>()
                    // JSON numbers may be parsed as any Number type, so traceFlags is narrowed to
                    // Int here.
                    val traceFlags = (map["traceFlags"] as? Number)?.toInt()
                    val traceId = map["traceId"] as? String
                    val spanId = map["spanId"] as? String
                    val distinctId = map["distinctId"] as? String
                    val sessionId = map["sessionId"] as? String
                    val screenName = map["screenName"] as? String
                    val appState = map["appState"] as? String
                    // A record is built only when the body is a string; all other missing fields
                    // have defaults or stay null.
                    record = LogRecord(
                        body, level, attributes, traceId, spanId, traceFlags, distinctId, sessionId,
                        screenName, featureFlagKeys, appState, timeUnixNano, observedTimeUnixNano
                    )
                }
            }
            record
        }
        // Formats one collection element, writing a placeholder when the collection contains
        // itself so that toString cannot recurse forever.
        6 -> if (input === captured as AbstractCollection<*>?) "(this Collection)" else input.toString()
        7 -> {
            val map = captured as AbstractMap<*, *>?
            val entry = input as Map.Entry<*, *>
            buildString {
                val key = entry.key
                // Key and value are each compared by identity with the map, so a map holding
                // itself prints a placeholder instead of recursing.
                append(if (key === map) "(this Map)" else key.toString())
                append('=')
                val value = entry.value
                append(if (value !== map) value.toString() else "(this Map)")
            }
        }
        8 -> {
            val view = captured as View
            // Only a parent that holds a dialog window is changed; otherwise the view's window is
            // left untouched.
            val window = (view.parent as? DialogWindowHolder)?.getDialogWindow()
            if (window != null) {
                // 24: not focusable and not touchable; 2: dim behind.
                window.addFlags(24)
                window.clearFlags(2)
                window.setBackgroundDrawableResource(android.R.color.transparent)
                // Passing -1 for both sizes is MATCH_PARENT, so the dialog window fills the screen
                // over a transparent background.
                window.setLayout(-1, -1)
            }
            // The same result is returned whether or not a window was found.
            DialogDisposeResult(0)
        }
        9 -> {
            (captured as SelectedIndexHolder).selectedIndex = input as Int?
            Unit
        }
        10 -> {
            val linkOpener = captured as LinkOpener
            // The event is only checked by the cast; its content is not used, and the fixed
            // privacy policy link is always opened.
            input as OpenPrivacyPolicy
            linkOpener.open("https://service.example/privacy")
            Unit
        }
        11 -> {
            val handleState = captured as CursorHandleState
            val receiver = input as PropertyReceiver
            // Publishes cursor handle semantics with the handle's current position and a middle
            // anchor, read each time this runs.
            receiver.set(
                HandleSemantics.infoKey,
                HandleInfo(HandleKind.Cursor, handleState.position(), HandleAnchor.Middle, true)
            )
            Unit
        }
        // Consumes as much of the scroll delta as keeps the offset within [0, max].
        12 -> {
            val offsets = captured as ScrollOffsets
            var delta = input as Float
            val offset = offsets.offset
            val target = offset.current() + delta
            val maxOffset = offsets.maxOffset
            if (target > maxOffset.current()) {
                // Example: offset 40, max 100, delta 80 gives target 120, so only 60 is used. A
                // delta of -50 gives target -10, so only -40 is used.
                delta = maxOffset.current() - offset.current()
            } else if (target < 0f) {
                delta = -offset.current()
            }
            offset.update(offset.current() + delta)
            // The returned value is the consumed part of the delta, which may be smaller than the
            // input.
            delta
        }
        13 -> {
            (captured as RequestState).failed = true
            Unit
        }
        14 -> {
            // The visitor is read from the holder on each call, so a visitor set or cleared later
            // is seen; with none, true is returned.
            val visitor = (captured as VisitorHolder).visitor
            if (visitor != null) visitor.visit(input) else true
        }
        15 -> {
            val pressed = captured as ObservableState
            val layer = input as LayerScope
            // The layer is dimmed to 30% opacity while the observed value is true and fully opaque
            // otherwise.
            layer.setAlpha(if (pressed.value as Boolean) 0.3f else 1.0f)
            Unit
        }
        16 -> {
            val observer = captured as SnapshotObserver
            // Read recording runs under the observer's lock. The !! casts require an active map
            // and scope, so calling this outside an observation throws.
            synchronized(observer.lock) {
                val scopeMap = observer.currentMap!!
                val scope = scopeMap.scope!!
                val token = scopeMap.token
                var readValues = scopeMap.readValues
                // The read-count map is created lazily on the first read in a scope and is stored
                // both on the current map and in scopeToValues under that scope.
                if (readValues == null) {
                    readValues = ReadCountMap()
                    scopeMap.readValues = readValues
                    scopeMap.scopeToValues.set(scope, readValues)
                }
                scopeMap.recordRead(input, token, scope, readValues)
            }
            Unit
        }
        17 -> {
            val handler = captured as PermissionHandler
            handler.dispatch(PermissionResultReceived)
            Unit
        }
        18 -> {
            val drawable = captured as Drawable
            val scope = input as DrawArea
            val canvas = scope.drawContext().canvas()
            // The draw size packs width in the high 32 bits and height in the low 32 bits as float
            // bits; each is truncated, so 100.7 becomes a bound of 100.
            drawable.setBounds(
                0, 0,
                Float.fromBits((scope.size() shr 32).toInt()).toInt(),
                Float.fromBits((scope.size() and 0xffffffffL).toInt()).toInt()
            )
            drawable.draw(NativeCanvases.toNative(canvas))
            Unit
        }
        19 -> {
            (captured as CancelHandle).cancel(null)
            Unit
        }
        20 -> {
            val node = captured as MenuNode
            val builder = input as MenuBuilder
            // The node's build callback receives the menu builder together with the node's current
            // local value.
            node.onBuild.invoke(builder, NodeLocals.currentValueOf(node, AndroidCompositionLocals_androidKt.b))
            Unit
        }
        21 -> {
            val builder = captured as MenuBuilder
            @Suppress("UNCHECKED_CAST")
            (input as kotlin.jvm.functions.Function1<MenuBuilder, Any?>).invoke(builder)
            Unit
        }
        22 -> {
            val callback = captured as CapturedFunction
            val node = input as TraversalNode
            // Traversal keys of this kind may only reach ContextMenuDataNode instances; anything
            // else is a usage error and throws.
            if (node !is ContextMenuDataNode) {
                throw IllegalStateException("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.")
            }
            callback.invoke(node.menuData)
            // Returning true after handling each node keeps the traversal result fixed.
            true
        }
        23 -> {
            val destination = captured as Destination
            val options = input as NavigateOptions
            // The destination must be a RouteDestination, or the cast throws. The navigation pops
            // up to its route, excludes that route and does not save state.
            val route = (destination as RouteDestination).route
            options.popUpRoute = route
            options.popUpId = -1
            options.popUpInclusive = false
            options.popUpSaveState = false
            Unit
        }
        24 -> CapturedDisposable(11, captured as EffectSource)
        25 -> {
            val codec = captured as PolymorphicCodec
            val builder = input as DescriptorBuilder
            // The descriptor has two elements: a string "type" and a contextual "value" named
            // after the codec's base class.
            DescriptorBuilder.element(builder, "type", StringDescriptors.descriptor)
            DescriptorBuilder.element(
                builder, "value",
                DescriptorFactory.build(
                    "kotlinx.serialization.Polymorphic<" + codec.baseClass.simpleName + ">",
                    SerialKinds.CONTEXTUAL, arrayOf<Descriptor>()
                )
            )
            // Annotations are set to an empty list.
            builder.annotations = emptyList<Any?>()
            Unit
        }
        26 -> {
            (captured as EditProcessor).applyCommand(input as EditCommand)
            Unit
        }
        27 -> {
            val viewModel = captured as CardsViewModel
            viewModel.actions.submit(input as CardEntry)
            Unit
        }
        28 -> {
            val selectedId = captured as Int?
            val item = input as ListItem
            // The result is true when nothing is selected or the item is not the selected one.
            // With selectedId 5, item 5 gives false and item 6 gives true.
            selectedId == null || item.id != selectedId
        }
        // Builds the border drawing for the node's shape, width and brush.
        else -> {
            val border = captured as BorderNode
            val cacheScope = input as CacheScope
            val width = border.width
            val drawResult: DrawDelegate
            // A border is drawn only when the pixel width is not negative and both sides of the
            // size are positive; otherwise the fallback at the end is used.
            if (cacheScope.getDensity() * width >= 0.0f && Sizes.minDimension(cacheScope.params.size()) > 0.0f) {
                val strokeWidth = if (DpValues.areEqual(border.width, 0.0f)) {
                    // A zero width still draws a 1-pixel hairline.
                    1.0f
                } else {
                    ceil(cacheScope.getDensity() * border.width)
                }
                val minDimension = Sizes.minDimension(cacheScope.params.size())
                // The stroke is capped at half the smaller side, rounded up. With density 2 and
                // width 3dp the stroke is 6; a 10-pixel side caps it at 5.
                val clampedWidth = min(strokeWidth, ceil(minDimension / 2f))
                val halfStroke = clampedWidth / 2f
                // Packs halfStroke as both x and y of an offset, so a 4-pixel stroke puts the
                // stroked rectangle at (2, 2).
                val topLeft = (halfStroke.toRawBits().toLong() shl 32) or (halfStroke.toRawBits().toLong() and 0xffffffffL)
                val insetWidth = Float.fromBits((cacheScope.params.size() shr 32).toInt()) - clampedWidth
                val insetHeight = Float.fromBits((cacheScope.params.size() and 0xffffffffL).toInt()) - clampedWidth
                // The inset size takes one stroke width off each side. For 100 by 60 with stroke 4
                // it is 96 by 56, so a centred stroke from (2, 2) covers 0 to 100.
                val borderSize = (insetWidth.toRawBits().toLong() shl 32) or (insetHeight.toRawBits().toLong() and 0xffffffffL)
                val doubleStroke = clampedWidth * 2f
                // When the stroke covers the whole shape, the shape is simply filled.
                val fillArea = doubleStroke > Sizes.minDimension(cacheScope.params.size())
                val outline = border.shape.createOutline(
                    cacheScope.params.size(), cacheScope.params.getLayoutDirection(), cacheScope
                )
                // Path, rounded and rectangle outlines each take their own drawing route below.
                if (outline is PathOutline) {
                    val brush = border.brush
                    val outlinePath = outline.path
                    if (fillArea) {
                        drawResult = cacheScope.drawWith(CapturedDraw(4, outline, brush))
                    } else {
                        val tint: TintFilter?
                        val bitmapConfig: Int
                        if (brush != null) {
                            val opaqueColor = ColorUtils.copyWithAlpha(brush.color, 1.0f)
                            // With a brush, the bitmap uses config 1 and is tinted with the brush
                            // colour made fully opaque. Without one, the config is 0 and there is
                            // no tint.
                            tint = TintFilter(opaqueColor, 5)
                            bitmapConfig = 1
                        } else {
                            tint = null
                            bitmapConfig = 0
                        }
                        val bounds = outlinePath.bounds()
                        val top = bounds.top
                        val left = bounds.left
                        // The cache and its path are created once per node and then reused; the
                        // path is reset before each use.
                        if (border.cache == null) {
                            border.cache = BorderCache()
                        }
                        val pathCache = border.cache!!
                        var clipPath = pathCache.path
                        if (clipPath == null) {
                            clipPath = Paths.create()
                            pathCache.path = clipPath
                        }
                        clipPath.reset()
                        ShapePath.addRect(clipPath, bounds)
                        // The clip path is the path bounds rectangle combined with the outline by
                        // path op mode 0.
                        clipPath.op(clipPath, outlinePath, 0)
                        val bitmapRef = Ref.ObjectRef<Any?>()
                        // The bitmap size is the bounds rounded up, so bounds 10.4 wide give an
                        // 11-pixel width.
                        val bitmapSize = (ceil(bounds.right - left).toInt().toLong() shl 32) or
                            (ceil(bounds.bottom - top).toInt().toLong() and 0xffffffffL)
                        val cache = border.cache!!
                        var image = cache.image
                        var imageCanvas = cache.canvas
                        val currentConfig = if (image != null) BitmapConfig(image.config()) else null
                        val configMatches: Int
                        // No cached image gives 0 and forces a new bitmap. A cached config value
                        // of 0 counts as matching; any other value matches only if it equals the
                        // needed config.
                        if (currentConfig == null || currentConfig.value != 0) {
                            val existingConfig = if (image != null) BitmapConfig(image.config()) else null
                            configMatches = if (existingConfig == null || bitmapConfig != existingConfig.value) 0 else 1
                        } else {
                            configMatches = 1
                        }
                        // The cached bitmap is reused only when it is large enough and its config fits.
                        if (image == null || imageCanvas == null ||
                            Float.fromBits((cacheScope.params.size() shr 32).toInt()) > image.bitmap.width ||
                            Float.fromBits((cacheScope.params.size() and 0xffffffffL).toInt()) > image.bitmap.height ||
                            configMatches == 0
                        ) {
                            // A new bitmap is made at the rounded bounds size with the chosen
                            // config, and the cache keeps it together with a canvas for it.
                            image = ShapeOutline.createBitmap(
                                (bitmapSize shr 32).toInt(), (bitmapSize and 0xffffffffL).toInt(), bitmapConfig
                            )
                            cache.image = image
                            imageCanvas = ShapeOutline.canvasFor(image)
                            cache.canvas = imageCanvas
                        }
                        // The draw scope is also kept in the cache so later calls do not allocate
                        // one.
                        var drawScope = cache.drawScope
                        if (drawScope == null) {
                            drawScope = CanvasScope()
                            cache.drawScope = drawScope
                        }
                        val contextState = drawScope.contextState
                        val params = drawScope.params
                        val targetSize = SizeConversions.toSize(bitmapSize)
                        val layoutDirection = cacheScope.params.getLayoutDirection()
                        // The scope's density, direction, canvas and size are saved here and put
                        // back after drawing, because the scope is shared through the cache.
                        val previousDensity = params.density
                        val previousDirection = params.layoutDirection
                        val previousCanvas = params.canvas
                        val previousSize = params.size
                        params.density = cacheScope
                        params.layoutDirection = layoutDirection
                        params.canvas = imageCanvas
                        params.size = targetSize
                        imageCanvas.save()
                        // The whole bitmap is first filled with ColorUtils.fillColor, so nothing
                        // from an earlier frame is left in it.
                        DrawArea.drawRectDefault(drawScope, ColorUtils.fillColor, 0L, targetSize, 0.0f, 58)
                        // Moving by minus the bounds origin puts the path's top-left at the bitmap
                        // origin; bounds starting at (10, 20) are drawn from (0, 0).
                        val dx = -left
                        val dy = -top
                        (contextState.transform as DrawDelegate).translate(dx, dy)
                        try {
                            val path = outline.path
                            // The outline is stroked at twice the capped width. Since the stroke
                            // is centred on the path, one capped width lies on each side of it.
                            val stroke = StrokeStyle(doubleStroke, 0.0f, 0, 0, 30)
                            val area: DrawArea = drawScope
                            DrawArea.drawPathDefault(area, path, brush, 0.0f, stroke, 52)
                            val areaWidth = Float.fromBits((area.size() shr 32).toInt())
                            // The scale grows the drawing by one pixel in each direction around
                            // the centre; a 100-pixel width gives 101/100 = 1.01.
                            val scaleX = (areaWidth + 1f) / Float.fromBits((area.size() shr 32).toInt())
                            val scaleY = (Float.fromBits((area.size() and 0xffffffffL).toInt()) + 1f) /
                                Float.fromBits((area.size() and 0xffffffffL).toInt())
                            val pivot = area.center()
                            val savedSize = contextState.size()
                            contextState.canvas().save()
                            try {
                                (contextState.transform as DrawDelegate).scale(scaleX, scaleY, pivot)
                                // The clip path is drawn over the stroke at the enlarged scale.
                                DrawArea.drawPathDefault(area, clipPath, brush, 0.0f, null, 28)
                            } finally {
                                // The finally blocks restore the canvas, size and translation even
                                // if drawing throws, so the shared scope is not left transformed.
                                contextState.canvas().restore()
                                contextState.setSize(savedSize)
                            }
                        } finally {
                            (contextState.transform as DrawDelegate).translate(-dx, -dy)
                        }
                        imageCanvas.restore()
                        // The scope's saved parameters are put back after the bitmap canvas is
                        // restored.
                        params.density = previousDensity
                        params.layoutDirection = previousDirection
                        params.canvas = previousCanvas
                        params.size = previousSize
                        // The bitmap is prepared for drawing before it is handed to
                        // BitmapBorderDraw through the reference.
                        image.bitmap.prepareToDraw()
                        bitmapRef.element = image
                        drawResult = cacheScope.drawWith(BitmapBorderDraw(bounds, bitmapRef, bitmapSize, tint, 0))
                    }
                } else if (outline is RoundedOutline) {
                    val brush = border.brush
                    val roundRect = outline.roundRect
                    if (androidx.datastore.preferences.protobuf.p1_2.C(roundRect)) {
                        // Only the top-left radius is passed to RoundBorderDraw, along with the
                        // precomputed inset offset, size and stroke.
                        val cornerRadius = roundRect.topLeftRadius
                        val stroke = StrokeStyle(clampedWidth, 0.0f, 0, 0, 30)
                        drawResult = cacheScope.drawWith(
                            RoundBorderDraw(fillArea, brush, cornerRadius, halfStroke, clampedWidth, topLeft, borderSize, stroke)
                        )
                    } else {
                        if (border.cache == null) {
                            border.cache = BorderCache()
                        }
                        val pathCache = border.cache!!
                        var borderPath = pathCache.path
                        if (borderPath == null) {
                            borderPath = Paths.create()
                            pathCache.path = borderPath
                        }
                        // The cached path is reset and refilled with the rounded rectangle on
                        // every call.
                        borderPath.reset()
                        ShapePath.addRoundRect(borderPath, roundRect)
                        if (!fillArea) {
                            // The inner rounded rectangle is inset by the capped width and
                            // combined with the outer path by op mode 0; unlike the outer path, it
                            // is created new on each call.
                            val innerPath = Paths.create()
                            val innerRight = roundRect.width() - clampedWidth
                            val innerBottom = roundRect.height() - clampedWidth
                            val topLeftRadius = androidx.datastore.preferences.protobuf.p1_2.K(roundRect.topLeftRadius, clampedWidth)
                            val topRightRadius = androidx.datastore.preferences.protobuf.p1_2.K(roundRect.topRightRadius, clampedWidth)
                            val bottomLeftRadius = androidx.datastore.preferences.protobuf.p1_2.K(roundRect.bottomLeftRadius, clampedWidth)
                            val bottomRightRadius = androidx.datastore.preferences.protobuf.p1_2.K(roundRect.bottomRightRadius, clampedWidth)
                            ShapePath.addRoundRect(
                                innerPath,
                                RoundBox(
                                    clampedWidth, clampedWidth, innerRight, innerBottom,
                                    topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius
                                )
                            )
                            borderPath.op(borderPath, innerPath, 0)
                        }
                        drawResult = cacheScope.drawWith(CapturedDraw(3, borderPath, brush))
                    }
                } else {
                    if (outline !is RectOutline) {
                        // An outline that is not a path, rounded or rectangle outline throws.
                        throw NoWhenBranchMatchedException()
                    }
                    val brush = border.brush
                    // When filling, the full size is filled from the origin; otherwise the inset
                    // rectangle is stroked with the capped width.
                    val offset = if (fillArea) 0L else topLeft
                    val size = if (fillArea) cacheScope.params.size() else borderSize
                    val style: PaintStyle = if (fillArea) FillStyle else StrokeStyle(clampedWidth, 0.0f, 0, 0, 30)
                    drawResult = cacheScope.drawWith(RectBorderDraw(brush, offset, size, style))
                }
            } else {
                // An empty size or negative width draws through CapturedCallback kind 27 instead
                // of a border.
                drawResult = cacheScope.drawWith(CapturedCallback(27))
            }
            drawResult
        }
    }
}
