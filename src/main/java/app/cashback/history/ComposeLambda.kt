/*
 * Packs many small callbacks into one two-argument function object. The integer kind, fixed at
 * construction, picks which branch of invoke runs, and payload carries the one captured value that
 * branch needs. Compose content kinds take the composer as arg1, and some of them take the
 * changed-flags integer as arg2. The remaining kinds handle pointer drags, scrolling, sheet
 * anchors, rectangle tests, alignment offsets, delayed posts, token registration, split delimiters
 * and grid column sizing. Each branch casts payload and arguments to the types it expects, so
 * pairing a kind with the wrong payload fails at call time with a cast exception.
 */
package app.cashback.history

import android.graphics.RectF
import anchors.MapHolder
import assistant.AssistantChatScreenKt
import app.assistant3.AssistantChatViewModel
import app.assistant4.AssistantBlocksKt
import browser.Tab
import app.cashback.model.CashbackStatus
import app.cashback.model.PendingRewardDelivery
import chats.ChatItem
import app.assistant.ui.ChatsScreenKt
import com.vffin.browsershell.R
import app.sync3.ProductComparisonComposables
import app.sync3.ProductComparisonViewModel
import compose.NodeHelpers
import coroutines.Builders
import app.ui.shadow.Shadows
import errors.Errors
import gestures.ScrollByJob
import gestures.ScrollSemanticsNode
import graphics.RectConversions
import grid.GridColumns
import app.cashback2.AbsorbedSummaryContent
import app.cashback2.CashbackHomeKt
import app.cashback2.CashbackViewModel
import kotlin.jvm.internal.Ref
import lambdas.ComposeLambdaCall
import layout.Arrangements
import layout.BoxPolicies
import layout.ColumnPolicies
import layout.HorizontalArrangement
import layout.RowPolicies
import app.browser.data.IconLibrary
import compose.ui.IconView
import material.SheetBinding
import material.SheetPosition
import material.SlotContent
import material.Texts
import node.NodeSetters
import pointer.PointerChange
import resources.UiResources
import results.SizeResult
import runtime.Composer
import runtime.ComposerUpdater
import screens.ScreenState
import screens.SessionScreenKt
import sections.StringSection
import selection.RectMatcher
import app.session.SessionViewModel
import shapes.Shapes
import app.core.ComposeStringsHelper
import app.tabs.TabsScreenKt
import app.tabs.TabsViewModel
import cashback.tasks.ui.TasksScreenKt
import cashback.tasks.ui.TasksViewModel
import app.theme.AppColors
import theme.ColorLocals
import theme.TextStyleLocals
import app.theme.TextStyles
import assistant.ThinkingStep
import tokens.TokenRepo
import analytics.AppMetricaTracker
import ui.Alignments
import ui.ModifierCompanion
import ui.ModifierMaterializer
import ui.OffsetAlignment
import ui.VerticalAlignment
import units.Direction
import units.PackedConstraints
import units.PackedOffset
import units.PackedSize
import units.ScreenDensity
import app.webcheck.WebViewCheckViewModel
import app.webview.PullRefreshState
import webview.WebViewCheckScreenKt
import cashback.withdraw.WithdrawScreenKt
import withdraw.WithdrawViewModel

/**
 * Holds no state beyond kind and payload. invoke returns Unit for UI and side-effect kinds, and
 * for the others a computed Boolean, Pair, offset, size result or null.
 */
class ComposeLambda(
    val kind: Int,
    val payload: Any?,
) : Function2<Any?, Any?, Any?> {
    /**
     * The first argument is ignored, and kind and payload are stored exactly as the primary
     * constructor stores them.
     */
    constructor(unusedFlag: Int, kind: Int, payload: Any?) : this(kind, payload)

    /**
     * Builds the grid sizing callback. Kind 29 matches no explicit branch, so it reaches the else
     * branch, which reads only the arrangement. The columns value is not stored, and that branch
     * always splits into two columns.
     */
    constructor(columns: GridColumns, arrangement: HorizontalArrangement) : this(29, arrangement)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        // Kinds 0 to 28 have explicit branches, and any other value, negative or larger, runs the
        // grid sizing branch.
        return when (kind) {
            0 -> {
                val model = payload as HistoryViewModel
                val composer = arg1 as Composer
                // Route kinds like this one ignore arg2 and never forward the caller's flags. They
                // pass the result of ComposerUpdater.changedFlags(1) instead, so the screen gets
                // the same flag value on every call.
                HistoryScreenKt.HistoryRoute(model, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            1 -> {
                val model = payload as TabsViewModel
                val composer = arg1 as Composer
                TabsScreenKt.TabsScreen(model, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            2 -> {
                // Drag callback: consumes the change and remembers the last drag amount
                val dragAmountRef = payload as Ref.FloatRef
                val change = arg1 as PointerChange
                val dragAmount = arg2 as Float
                // Consuming marks the change as handled for any other pointer handler that checks
                // consumption. The ref is overwritten rather than summed, so readers see only the
                // latest delta.
                change.consume()
                dragAmountRef.element = dragAmount
                Unit
            }
            3 -> {
                val node = payload as ScrollSemanticsNode
                val x = arg1 as Float
                val y = arg2 as Float
                // The scroll by (x, y) runs in a coroutine launched on the node's scope. That
                // means true is returned at once, before the scroll has run.
                Builders.launchDefault(node.coroutineScope(), null, null, ScrollByJob(node, x, y, null), 3)
                true
            }
            4 -> {
                val state = payload as ScreenState
                val composer = arg1 as Composer
                // Hands the screen state to a composable in another package with the same fixed
                // flag value the route kinds use.
                androidx.datastore.preferences.protobuf.p1_2.b(state, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            5 -> {
                val refreshState = payload as PullRefreshState
                val available = arg1 as Float
                // Forwards the raw float to the offset holder and returns nothing to the caller,
                // so any limiting of the value is up to updateOffset.
                refreshState.offset.updateOffset(available)
                Unit
            }
            6 -> {
                val status = payload as CashbackStatus
                val composer = arg1 as Composer
                val flags = arg2 as Int
                // Skip pattern shared by the flag-taking kinds: shouldExecute receives the low bit
                // of flags and whether the low two bits differ from 2. When it returns false,
                // skipToGroupEnd keeps the previously emitted content instead of emitting the text
                // again.
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    Texts.text(
                        if (status == CashbackStatus.CREDITED) "Бонус на балансе!" else "Задание выполнено!",
                        null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.consume(TextStyleLocals.styles) as TextStyles).title,
                        composer, 0, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            7 -> {
                val delivery = payload as PendingRewardDelivery
                val composer = arg1 as Composer
                val flags = arg2 as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    Texts.text(
                        "Бонус ${UiResources.formatRubles(delivery.amount)} за подключение магазинов зачислен на баланс.",
                        null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            8 -> {
                val summary = payload as AbsorbedSummaryContent
                val composer = arg1 as Composer
                val flags = arg2 as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    // Column node
                    val columnPolicy = ColumnPolicies.columnPolicy(Arrangements.spacedBy(12), Alignments.start, composer, 6)
                    val keyHash = composer.compoundKeyHash.hashCode()
                    val locals = composer.currentLocals()
                    val modifierRoot = ModifierCompanion.instance
                    val materialized = ModifierMaterializer.materialize(modifierRoot, composer)
                    val factory = NodeSetters.nodeFactory
                    // startReusableNode must come before createNode or useNode: a new node is
                    // created only while inserting, otherwise the existing one is reused. Each
                    // node opened this way is closed by end(true) after its children.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposerUpdater.set(columnPolicy, NodeSetters.setMeasurePolicy, composer)
                    ComposerUpdater.set(locals, NodeSetters.setLocals, composer)
                    val setKeyHash = NodeSetters.setKeyHash
                    // The key hash is pushed to the node only when inserting or when it differs
                    // from the remembered value, so an unchanged recomposition skips the update.
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        NodeHelpers.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposerUpdater.set(materialized, NodeSetters.setModifier, composer)
                    Texts.text(
                        "Заказы и кэшбэк за покупки без входа сохранились.",
                        null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.consume(TextStyleLocals.styles) as TextStyles).body,
                        composer, 6, 0, 131070,
                    )
                    // The replace group holds a variable number of rows and is closed by
                    // end(false) after the loop, so a change in row count stays inside this group.
                    composer.startReplaceGroup(2096742074)
                    for (row in summary.rows) {
                        // Row node for a title/value pair
                        val rowModifier = androidx.compose.foundation.layout.d_2.e(modifierRoot, 1.0f)
                        // spaceBetween places the title and the value at opposite ends of the row,
                        // and the two texts are top-aligned when their heights differ.
                        val rowPolicy = RowPolicies.rowPolicy(Arrangements.spaceBetween, Alignments.top, composer, 6)
                        val rowKeyHash = composer.compoundKeyHash.hashCode()
                        val rowLocals = composer.currentLocals()
                        val rowMaterialized = ModifierMaterializer.materialize(rowModifier, composer)
                        val rowFactory = NodeSetters.nodeFactory
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(rowFactory)
                        } else {
                            composer.useNode()
                        }
                        ComposerUpdater.set(rowPolicy, NodeSetters.setMeasurePolicy, composer)
                        ComposerUpdater.set(rowLocals, NodeSetters.setLocals, composer)
                        val rowSetKeyHash = NodeSetters.setKeyHash
                        if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                            NodeHelpers.updateKeyHash(rowKeyHash, composer, rowKeyHash, rowSetKeyHash)
                        }
                        ComposerUpdater.set(rowMaterialized, NodeSetters.setModifier, composer)
                        val title = row.title
                        // The same styles local is read twice: the title gets the body style and
                        // the value gets the label style.
                        val stylesLocal = TextStyleLocals.styles
                        Texts.text(
                            title, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            (composer.consume(stylesLocal) as TextStyles).body,
                            composer, 0, 0, 131070,
                        )
                        Texts.text(
                            row.value, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            (composer.consume(stylesLocal) as TextStyles).label,
                            composer, 0, 0, 131070,
                        )
                        // Closes this row's node before the next row starts. With an empty rows
                        // list no row node is emitted, and only the heading and the optional
                        // footnote remain.
                        composer.end(true)
                    }
                    composer.end(false)
                    val footnote = summary.footnote
                    // The two branches use different group keys, so the composer replaces the
                    // content when the footnote appears or disappears. A null footnote still opens
                    // and closes an empty group.
                    if (footnote == null) {
                        composer.startReplaceGroup(574879658)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(574879659)
                        Texts.text(
                            footnote, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            (composer.consume(TextStyleLocals.styles) as TextStyles).body,
                            composer, 0, 0, 131070,
                        )
                        composer.end(false)
                    }
                    // Closes the Column node opened before the heading text.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            9 -> {
                val model = payload as CashbackViewModel
                val composer = arg1 as Composer
                CashbackHomeKt.HomeRoute(model, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            10 -> {
                // Tab close (X) button
                val tab = payload as Tab
                val composer = arg1 as Composer
                val flags = arg2 as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    val modifierRoot = ModifierCompanion.instance
                    val outerModifier = androidx.compose.foundation.layout.d_2.l(modifierRoot, 24)
                    val outerShape = Shapes.circle
                    // The outer modifier chain gets a drop shadow and then the theme's
                    // buttonBackground colour. Both use the same circle shape, so shadow and fill
                    // match.
                    val backgroundModifier = androidx.compose.foundation.a_2.b(
                        Shadows.dropShadow(outerModifier, outerShape, 2),
                        (composer.consume(ColorLocals.colors) as AppColors).buttonBackground,
                        outerShape,
                    )
                    // The box centres its single child, the xmark icon.
                    val boxPolicy = BoxPolicies.boxPolicy(Alignments.center, false)
                    val keyHash = composer.compoundKeyHash.hashCode()
                    val locals = composer.currentLocals()
                    val materialized = ModifierMaterializer.materialize(backgroundModifier, composer)
                    val factory = NodeSetters.nodeFactory
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposerUpdater.set(boxPolicy, NodeSetters.setMeasurePolicy, composer)
                    ComposerUpdater.set(locals, NodeSetters.setLocals, composer)
                    val setKeyHash = NodeSetters.setKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        NodeHelpers.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposerUpdater.set(materialized, NodeSetters.setModifier, composer)
                    IconView.draw(
                        UiResources.painter(R.drawable.xmark, composer, 0),
                        ComposeStringsHelper.string(R.string.tabs_close_tab, arrayOf<Any?>(tab.title), composer),
                        androidx.compose.foundation.layout.d_2.l(modifierRoot, 16),
                        0L,
                        composer,
                        384,
                        8,
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            11 -> {
                val tracker = payload as AppMetricaTracker
                val delayMillis = arg1 as Long
                val action = arg2 as () -> Unit
                // The action is wrapped in ComposeLambdaCall with kind 6 so it can be posted to
                // the tracker's handler to run after delayMillis. arg1 must be a boxed Long and
                // arg2 a no-argument function.
                tracker.handler.postDelayed(ComposeLambdaCall(6, action), delayMillis)
                Unit
            }
            12 -> {
                val model = payload as TasksViewModel
                val composer = arg1 as Composer
                // Like the other route kinds, this ignores arg2 and returns Unit once the screen
                // call has emitted its content.
                TasksScreenKt.TasksRoute(model, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            13 -> {
                val model = payload as WithdrawViewModel
                val composer = arg1 as Composer
                WithdrawScreenKt.WithdrawRoute(model, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            14 -> {
                val content = payload as SlotContent
                val composer = arg1 as Composer
                // Watch the argument order: the slot's content takes the flags first and the
                // composer second, the reverse of this function's arguments.
                content.content(ComposerUpdater.changedFlags(1), composer)
                Unit
            }
            15 -> {
                // Builds the sheet anchors for the measured size and picks the value to settle on
                val sheet = payload as SheetBinding
                val size = arg1 as PackedSize
                // The constraints supply the container's max height, and the low 32 bits of the
                // packed size hold the measured sheet height.
                val maxHeight = PackedConstraints.maxHeight((arg2 as PackedConstraints).value).toFloat()
                val allAnchors = LinkedHashMap<SheetPosition, Float>()
                allAnchors[SheetPosition.Hidden] = maxHeight
                // Adds a half-height stop only when the content is taller than half the container
                // and partial expansion is not skipped. Example: maxHeight 2000 and height 1500
                // give Hidden 2000, PartiallyExpanded 1000 and Expanded 500. Height 800 gives only
                // Hidden 2000 and Expanded 1200.
                if ((size.packed and 0xffffffffL).toInt() > maxHeight / 2 && !sheet.skipPartiallyExpanded) {
                    allAnchors[SheetPosition.PartiallyExpanded] = maxHeight / 2.0f
                }
                val height = (0xffffffffL and size.packed).toInt()
                // Zero-height content gets no Expanded anchor. Content taller than maxHeight gets
                // its Expanded offset clamped to 0.
                if (height != 0) {
                    allAnchors[SheetPosition.Expanded] = maxOf(0.0f, maxHeight - height)
                }
                val anchors = MapHolder(allAnchors)
                val targetValue =
                    when (sheet.draggableState.currentValue.value as SheetPosition) {
                        SheetPosition.Hidden -> SheetPosition.Hidden
                        SheetPosition.Expanded ->
                            if (allAnchors.containsKey(SheetPosition.Expanded)) {
                                SheetPosition.Expanded
                            } else {
                                SheetPosition.Hidden
                            }
                        SheetPosition.PartiallyExpanded ->
                            if (allAnchors.containsKey(SheetPosition.PartiallyExpanded)) {
                                SheetPosition.PartiallyExpanded
                            } else if (allAnchors.containsKey(SheetPosition.Expanded)) {
                                SheetPosition.Expanded
                            } else {
                                SheetPosition.Hidden
                            }
                    }
                Pair(anchors, targetValue)
            }
            16 -> {
                val rule = payload as RectMatcher
                val first = RectConversions.toRect(arg1 as RectF)
                val second = RectConversions.toRect(arg2 as RectF)
                val judged =
                    when (rule.mode) {
                        12 -> first.overlaps(second)
                        else -> second.contains(first.center())
                    }
                judged
            }
            17 -> {
                val model = payload as AssistantChatViewModel
                val composer = arg1 as Composer
                AssistantChatScreenKt.ChatScreen(model, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            18 -> {
                // Places vertically only: x stays 0
                val alignment = payload as VerticalAlignment
                val size = arg1 as PackedSize
                // Only the height, taken from the low 32 bits of the size, is aligned within a
                // space starting at 0. The result is packed with x 0 in the high half and y in the
                // low half. Example: if align returns 12, the packed value equals 12.
                val y = alignment.align(0, (size.packed and 0xffffffffL).toInt())
                PackedOffset((0L shl 32) or (y.toLong() and 0xffffffffL))
            }
            19 -> {
                val alignment = payload as OffsetAlignment
                val size = arg1 as PackedSize
                val direction = arg2 as Direction
                // Unlike kind 18, the whole packed size and the layout direction are passed, and
                // the alignment's packed result becomes the offset unchanged.
                PackedOffset(alignment.align(0L, size.packed, direction))
            }
            20 -> {
                val step = payload as ThinkingStep
                val composer = arg1 as Composer
                AssistantBlocksKt.ThinkingStepBlock(step, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            21 -> {
                val model = payload as SessionViewModel
                val composer = arg1 as Composer
                SessionScreenKt.SessionRoute(model, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            22 -> {
                val repo = payload as TokenRepo
                val token = arg1 as String
                val appId = arg2 as String
                // Registers only when the repository has a client. With a null client nothing
                // happens and Unit is still returned.
                repo.client?.register(token, appId)
                Unit
            }
            23 -> {
                val item = payload as ChatItem
                val composer = arg1 as Composer
                ChatsScreenKt.ChatsContent(item, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            24 -> {
                val section = payload as StringSection
                val composer = arg1 as Composer
                IconLibrary.renderSection(section, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            25 -> {
                // Next delimiter range for a char-delimited split: (index, length 1)
                val chars = payload as CharArray
                val charSeq = arg1 as CharSequence
                val startIndex = arg2 as Int
                // Searches case-sensitively from startIndex for any of the delimiter chars. A
                // match always has length 1, and null means no delimiter remains.
                val charIndex = charSeq.indexOfAny(chars, startIndex, false)
                if (charIndex < 0) null else Pair(charIndex, 1)
            }
            26 -> {
                // Next delimiter range for a string-delimited split: (index, delimiter length)
                val strings = payload as List<String>
                val charSeq = arg1 as CharSequence
                val startIndex = arg2 as Int
                val match: Pair<Int, String>? =
                    if (strings.size == 1) {
                        val single = strings.single()
                        val index = charSeq.indexOf(single, startIndex)
                        if (index < 0) null else Pair(index, single)
                    } else {
                        // Offsets run from startIndex, clamped to 0, up to and including the
                        // length, so a negative start is treated as 0.
                        val indices = startIndex.coerceAtLeast(0)..charSeq.length
                        var found: Pair<Int, String>? = null
                        if (charSeq is String) {
                            for (offset in indices) {
                                // The earliest offset wins, and at that offset the first matching
                                // delimiter in list order wins. Example: delimiters ["ab", "a"] in
                                // "xab" give (1, "ab"), while ["a", "ab"] give (1, "a").
                                val matching = strings.firstOrNull { it.regionMatches(0, charSeq, offset, it.length, false) }
                                if (matching != null) {
                                    found = Pair(offset, matching)
                                    break
                                }
                            }
                        } else {
                            for (offset in indices) {
                                val matching = strings.firstOrNull { it.regionMatches(0, charSeq, offset, it.length, false) }
                                if (matching != null) {
                                    found = Pair(offset, matching)
                                    break
                                }
                            }
                        }
                        found
                    }
                // The matched string is reduced to its length, so the caller gets (start, length)
                // as in kind 25, or null when nothing matched.
                if (match == null) null else Pair(match.first, match.second.length)
            }
            27 -> {
                val model = payload as ProductComparisonViewModel
                val composer = arg1 as Composer
                ProductComparisonComposables.ProductComparisonScreen(model, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            28 -> {
                val model = payload as WebViewCheckViewModel
                val composer = arg1 as Composer
                WebViewCheckScreenKt.WebViewCheckScreen(model, composer, ComposerUpdater.changedFlags(1))
                Unit
            }
            else -> {
                // Splits the grid width into two columns and arranges them
                val arrangement = payload as HorizontalArrangement
                val density = arg1 as ScreenDensity
                val constraints = arg2 as PackedConstraints
                // An unbounded width cannot be split into columns, so it is rejected before any
                // arithmetic.
                if (PackedConstraints.maxWidth(constraints.value) == Int.MAX_VALUE) {
                    Errors.illegalArgument("LazyVerticalGrid's width should be bound by parent.")
                }
                val gridWidth = PackedConstraints.maxWidth(constraints.value)
                // One spacing is subtracted because two columns have one gap between them, and an
                // odd leftover pixel goes to the first column. Example: width 101 and spacing 8 px
                // give available 93, base 46 and remainder 1, so the sizes are [47, 46].
                val available = gridWidth - density.roundToPx(arrangement.spacing())
                val baseSize = available / 2
                val remainder = available % 2
                val sizes = ArrayList<Int>(2)
                for (column in 0 until 2) {
                    sizes.add((if (column < remainder) 1 else 0) + baseSize)
                }
                val sizeArray = sizes.toIntArray()
                val positions = IntArray(sizeArray.size)
                // Fills positions with each column's start within the full grid width, always laid
                // out left to right here.
                arrangement.arrange(density, gridWidth, sizeArray, Direction.Ltr, positions)
                SizeResult(10, sizeArray, positions)
            }
        }
    }
}
