/*
 * Implements one two-argument function object whose behavior is picked by the integer kind, with
 * captured holding the one value that branch needs. Most kinds cast the first argument to a
 * GroupComposer and either call a screen-level composable for the captured model or draw a small
 * piece of UI themselves, skipping the group when the composer says nothing needs redrawing. The
 * other kinds are plain helpers: writing a log record as JSON to a stream, checking context
 * elements of a flow emission, validating items before saving, queuing snapshot change sets,
 * filling a text selection menu, and comparing positions of two selectables. Kinds 0 through 28
 * each have their own branch, and any other value falls through to the cashback card hide icon. A
 * kind paired with the wrong argument types fails on the first cast.
 */
package app.assistant

import android.content.Context
import androidx.compose.foundation.layout.SizeModifiers
import androidx.datastore.preferences.protobuf.PanelScreen
import androidx.lifecycle.DispatchLambda
import bookmarkicons.BookmarkIcon
import bookmarkicons.BookmarkedIcon
import browser.BrowserUiState
import cardicons.CardIcons
import app.cards.state.CardsScreen
import app.cards.state.CardsViewModel
import app.cashback.model.CashbackCard
import app.cashback.model.CashbackOperation
import app.cashback.ui.CashbackScreens
import app.data.query.CodeUiState
import app.data.query.CodeViewModel
import codeui.CodeScreen
import collectionops.CollectionOps
import collections.ListBuilders
import collections.Wrappers
import columns.ColumnLayout
import columns.Spacing
import com.vffin.browsershell.R
import compose.ComposeHelpers
import compose.GroupComposer
import compose.MutableValue
import compose.RuntimeErrors
import compose.SlotMarkers
import context.ContextElement
import coords.Coordinates
import app.celebration.EventBus
import eventui.EventPanel
import flows.SafeFlowCollector
import flowstate.FlowStates
import geometry.OffsetBox
import jobs.ChildLink
import jobs.JobKeys
import jobs.JobState
import jobs.NothingValueException
import jobs.TaskJob
import lambdas.ComposableLambdas
import logrecords.LogRecord
import logs.LogSettings
import logsimpl.DefaultLogSettings
import app.sync.MainContent
import main.MainViewModel
import menus.MenuBuilder
import modifiers.Alignments
import modifiers.BaseModifier
import modifiers.ModifierFactory
import nodehelpers.NodeUpdates
import nodes.NodeOps
import offers.OfferState
import offerui.OfferScreen
import app.onboarding2.OnboardingScreen
import app.onboarding2.OnboardingViewModel
import panels.PanelState
import profile.ProfileComposables
import profile.ProfileUiState
import profile.ProfileViewModel
import promo.PromoComposables
import promo.PromoState
import promostatus.PromoFailure
import purchases.PurchaseCongrats
import app.assistant.ReviewTopic
import ru.misaria.android.app.MainActivity
import saving.SaveScope
import scopes.ScopedCoroutine
import selection.Selectable
import selection.SelectionChecks
import selection.SelectionManager
import selection.SelectionMenu
import selection.SelectionRegistry
import selection.SelectionState
import serialization.MapTypeToken
import sheets.SheetChecks
import sheets.SheetState
import shared.ActionLambda
import shared.ContentBlock
import shared.StringConcat
import snapshots.SnapshotObserver
import strings.Strings
import textalign.TextAlignment
import textinput.ComposableBlock
import textinput.DragHandler
import textinput.SelectionHandles
import textops.TextCharsets
import textops.TextMatch
import textops.TextOps
import textstyle.AnnotatedText
import textstyle.SelectionRange
import app.theme.AppColors
import theme.AppTypography
import theme.ColorLocals
import theme.ThemeLocals
import widgets.IconViews
import widgets.Labels
import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.util.Locale

/** Two-argument lambdas of several screens and helpers, selected by [kind]. */
class SwitchLambda(
    @JvmField val kind: Int,
    @JvmField val captured: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Secondary constructor that accepts an arity and discards it, keeping only kind and captured.
     */
    constructor(arity: Int, kind: Int, captured: Any?) : this(kind, captured)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Shared empty modifier that kinds 6 and 7 build their layout modifiers from.
        val modifier = BaseModifier.INSTANCE
        val captured = captured
        // Composable branches return Unit, while helper branches return a real value (a Long or
        // null, a count, a list, a Boolean or a pair), so callers must know which kind they hold
        // before using the result.
        return when (kind) {
            0 -> {
                ReviewComposables.ReviewTopicChip(captured as ReviewTopic, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            1 -> {
                ReviewComposables.ReportScreen(captured as ReportViewModel, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            2 -> {
                // Kind 2 serializes one log record to JSON: p1 is the LogRecord and p2 is the
                // destination stream.
                val settings: LogSettings = captured as DefaultLogSettings
                val record = p1 as LogRecord
                val stream = p2 as OutputStream
                val serializer = settings.serializer()
                // LinkedHashMap keeps insertion order, so the keys are handed to the serializer in
                // the order they are put here, with the required fields first.
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["body"] = record.body
                map["level"] = record.level.value
                map["timeUnixNano"] = record.timeUnixNano
                map["observedTimeUnixNano"] = record.observedTimeUnixNano
                map["featureFlagKeys"] = record.featureFlagKeys
                val attributes = record.attributes
                // Attributes are written only when there is at least one, so an empty map adds no
                // key at all.
                if (!attributes.isEmpty()) {
                    map["attributes"] = attributes
                }
                val traceId = record.traceId
                // Each optional field below is added only when non-null, so absent values leave
                // the key out instead of writing null.
                if (traceId != null) {
                    map["traceId"] = traceId
                }
                val spanId = record.spanId
                if (spanId != null) {
                    map["spanId"] = spanId
                }
                val traceFlags: Number? = record.traceFlags
                if (traceFlags != null) {
                    // traceFlags may arrive as any Number type and is always written as an Int.
                    map["traceFlags"] = traceFlags.toInt()
                }
                val distinctId = record.distinctId
                if (distinctId != null) {
                    map["distinctId"] = distinctId
                }
                val sessionId = record.sessionId
                if (sessionId != null) {
                    map["sessionId"] = sessionId
                }
                val screenName = record.screenName
                if (screenName != null) {
                    map["screenName"] = screenName
                }
                val appState = record.appState
                if (appState != null) {
                    map["appState"] = appState
                }
                val charset = TextCharsets.UTF_8
                // The stream is wrapped in UTF-8 so that non-ASCII text in the body or attributes
                // is encoded the same way on every device.
                val streamWriter = OutputStreamWriter(stream, charset)
                val writer: Writer = BufferedWriter(streamWriter, 8192)
                serializer.json.write(map, MapTypeToken().type, writer)
                // The buffered writer holds up to 8192 chars, so without this flush a short record
                // could stay in the buffer and never reach the stream; the writer is flushed but
                // not closed, which leaves the stream open for the caller.
                writer.flush()
                Unit
            }

            3 -> {
                val state = captured as CodeUiState
                val composer = p1 as GroupComposer
                val changed = p2 as Int
                // The low two bits of the changed mask decide whether this content must be emitted
                // again; when shouldRender returns false the group from the last pass is reused
                // through skipGroup.
                if (composer.shouldRender(changed and 1, changed and 3 != 2)) {
                    // The code-sent message fills in recipient and detail from the captured state
                    // and is drawn with the caption style and the secondary text color.
                    val message = Strings.format(R.string.auth_code_sent, arrayOf<Any?>(state.recipient, state.detail), composer)
                    val style = (composer.read(ThemeLocals.typography) as AppTypography).captionStyle
                    Labels.text(
                        message, null, (composer.read(ColorLocals.colors) as AppColors).secondaryText, 0L, 0L, null,
                        TextAlignment(3), 0L, 0, false, 0, 0, style, composer, 0, 0, 130042,
                    )
                } else {
                    composer.skipGroup()
                }
                Unit
            }

            4 -> {
                CodeScreen.content(captured as CodeViewModel, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            5 -> {
                // Unlike the other screen kinds, this one passes 9 to updateFlags.
                EventPanel.show(captured as EventBus, p1 as GroupComposer, ComposeHelpers.updateFlags(9))
                Unit
            }

            6 -> {
                val state = captured as BrowserUiState
                val composer = p1 as GroupComposer
                val changed = p2 as Int
                if (composer.shouldRender(changed and 1, changed and 3 != 2)) {
                    // The icon shows the filled bookmark when the page is bookmarked and the
                    // outline one otherwise, at a size of 20, with the bookmarks string as its
                    // description.
                    IconViews.icon(
                        if (state.bookmarked) BookmarkedIcon.get() else BookmarkIcon.get(),
                        Strings.get(R.string.home_bookmarks, composer),
                        SizeModifiers.size(modifier, 20),
                        (composer.read(ColorLocals.colors) as AppColors).iconTint,
                        composer,
                        384,
                        0,
                    )
                } else {
                    composer.skipGroup()
                }
                Unit
            }

            7 -> {
                val product = captured as PurchaseCongrats
                val composer = p1 as GroupComposer
                val changed = p2 as Int
                if (composer.shouldRender(changed and 1, changed and 3 != 2)) {
                    // Kind 7 builds a column with 8 spacing and start alignment whose children are
                    // the title, the optional amount, the optional note and a fixed line about
                    // when the cashback appears on the balance.
                    val policy = ColumnLayout.measurePolicy(Spacing.spacedBy(8), Alignments.START, composer, 6)
                    val keyHash = composer.keyHash.hashCode()
                    val locals = composer.localMap()
                    val materialized = ModifierFactory.materialize(modifier, composer)
                    val factory = NodeOps.create
                    // The layout node is created on first composition and reused on later ones;
                    // the setters that follow then update measure policy, locals and modifier on
                    // that node.
                    composer.startNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.reuseNode()
                    }
                    ComposeHelpers.set(policy, NodeOps.setMeasurePolicy, composer)
                    ComposeHelpers.set(locals, NodeOps.setLocalMap, composer)
                    val setKeyHash = NodeOps.setKeyHash
                    // The key hash is written only when the node was just inserted or the
                    // remembered hash differs, so an unchanged node does no extra update.
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        NodeUpdates.applyKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeHelpers.set(materialized, NodeOps.setModifier, composer)

                    // Known marketplaces get a display name, other hosts are shown as they are.
                    val host = TextOps.trim(product.host).toString().lowercase(Locale.ROOT)
                    var store = TextOps.removePrefix(host, "www.")
                    // The exact domain or any subdomain of it (checked with a leading dot) maps to
                    // a display name, so "m.<domain>" matches while a host that merely ends with
                    // the same letters without the dot does not.
                    if (store != "ozon.ru" && !TextMatch.endsWith(store, ".ozon.ru", false)) {
                        if (store != "wildberries.ru" && !TextMatch.endsWith(store, ".wildberries.ru", false)) {
                            if (store != "market.yandex.ru" && !TextMatch.endsWith(store, ".market.yandex.ru", false)) {
                                // Hosts that match none of the four domains keep their cleaned
                                // value as the store text.
                                if (store == "lamoda.ru" || TextMatch.endsWith(store, ".lamoda.ru", false)) {
                                    store = "Lamoda"
                                }
                            } else {
                                store = "Яндекс Маркете"
                            }
                        } else {
                            store = "Wildberries"
                        }
                    } else {
                        store = "Ozon"
                    }
                    // Only an empty host yields an empty store here, and then the title has no
                    // store name at all.
                    val title = if (store.length == 0) {
                        "Кэшбэк за эту покупку"
                    } else {
                        "Кэшбэк за покупку на " + store
                    }
                    val typography = ThemeLocals.typography
                    Labels.text(
                        title, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.read(typography) as AppTypography).bodyStyle, composer, 0, 0, 131070,
                    )
                    val amount = product.cashbackAmount
                    var priceLabel: String? = null
                    // The amount line is shown only when cashback is known, with "≈ " put before
                    // the formatted amount.
                    if (amount != null) {
                        priceLabel = StringConcat.concat("≈ ", Strings.formatAmount(amount))
                    }
                    // Each optional text opens a group with a different key depending on whether
                    // the text is present, so the composer sees the two cases as distinct groups;
                    // end(false) closes whichever one was opened.
                    if (priceLabel == null) {
                        composer.startGroup(8052875)
                    } else {
                        composer.startGroup(8052876)
                        Labels.text(
                            priceLabel, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            (composer.read(typography) as AppTypography).accentStyle, composer, 0, 0, 131070,
                        )
                    }
                    composer.end(false)
                    val note: String? = product.note()
                    if (note == null) {
                        composer.startGroup(8163018)
                    } else {
                        composer.startGroup(8163019)
                        Labels.text(
                            note, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            (composer.read(typography) as AppTypography).bodyStyle, composer, 0, 0, 131070,
                        )
                    }
                    composer.end(false)
                    Labels.text(
                        "Появится на балансе после подтверждения заказа.",
                        null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.read(typography) as AppTypography).bodyStyle, composer, 6, 0, 131070,
                    )
                    // end(true) closes the node begun with startNode above.
                    composer.end(true)
                } else {
                    composer.skipGroup()
                }
                Unit
            }

            8 -> {
                PromoComposables.PromoSection(captured as PromoState, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            9 -> {
                PromoComposables.PromoStatusMessage(captured as PromoFailure, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            10 -> {
                // Kind 10 returns the Long from p2 when the captured registry contains it and null
                // otherwise; p1 is ignored.
                val registry = captured as SelectionRegistry
                val value = p2 as Long
                if (SelectionChecks.contains(registry, value)) value else null
            }

            11 -> {
                SelectionHandles.content(captured as SelectionState, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            12 -> {
                (captured as DragHandler).onDrag((p2 as OffsetBox).packedValue)
                Unit
            }

            13 -> {
                (captured as ComposableBlock).render(ComposeHelpers.updateFlags(1), p1 as GroupComposer)
                Unit
            }

            14 -> {
                val collector = captured as SafeFlowCollector
                // Kind 14 takes a running count and one element of an emission context and returns
                // the next count, checking that element against the element with the same key in
                // the collector's context.
                var count = p1 as Int
                val element = p2 as ContextElement
                val key = element.key
                val collectElement = collector.collectContext.lookup(key)
                // For the job key, the emitting job must lead back to the collecting job; other
                // keys must be the very same element instance.
                if (key === JobKeys.KEY) {
                    val collectJob = collectElement as TaskJob?
                    var emissionJob = element as TaskJob?
                    var emissionParent: TaskJob? = null
                    // Walk up past scoped coroutines to the job that really emits.
                    while (emissionJob != null) {
                        // A scoped coroutine is skipped over through its parent link, while the
                        // first job that is the collecting job or is not scoped ends the walk;
                        // running out of parents leaves emissionParent null.
                        if (emissionJob === collectJob || emissionJob !is ScopedCoroutine) {
                            emissionParent = emissionJob
                            break
                        }
                        val link = JobState.parentHandles.get(emissionJob) as ChildLink?
                        if (link != null) {
                            emissionJob = link.parent
                            continue
                        }
                        emissionJob = null
                    }
                    // This check fails when emission happens in a coroutine other than the one
                    // collecting, for example from a separately launched child job, and the
                    // message explains that concurrent emissions are not allowed.
                    if (emissionParent !== collectJob) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " +
                                emissionParent + ", expected child of " + collectJob +
                                ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'",
                        )
                    }
                    // A null collecting job passes the check only when no emitting job is found
                    // either, and then the count is not increased.
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // Any mismatched non-job element sets the count to Int.MIN_VALUE, and later
                    // increments keep it strongly negative, so one mismatch stays visible in the
                    // final count.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                count
            }

            15 -> {
                PanelScreen.content(captured as PanelState, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            16 -> {
                // Kind 16 runs the captured save function on the scope and value, then checks
                // every non-null item of the returned list against the scope's registry.
                val save = captured as (Any?, Any?) -> Any?
                val scope = p1 as SaveScope
                val list = save(scope, p2) as List<Any?>
                val collection = list as Collection<Any?>
                val size = collection.size
                for (index in 0 until size) {
                    val item = list[index]
                    if (item != null) {
                        val registry = scope.registry
                        // When the scope has no registry, no item is checked; otherwise the first
                        // item it cannot save throws with its index, e.g. "item at index 2 can't
                        // be saved: ...".
                        if (registry != null && !registry.canSave(item)) {
                            throw IllegalArgumentException("item at index " + index + " can't be saved: " + item)
                        }
                    }
                }
                // A non-empty result is copied into a new ArrayList, and an empty one becomes
                // null.
                if (!collection.isEmpty()) ArrayList(collection) else null
            }

            17 -> {
                // Kind 17 adds one change set from p1 to the observer's pending changes with a
                // lock-free compare-and-set loop.
                val observer = captured as SnapshotObserver
                val changes = p1 as Set<Any?>
                val pending = observer.pendingChanges
                while (true) {
                    val old = pending.get()
                    // Pending changes grow by shape: null becomes the set itself, a single set
                    // becomes a two-element list, and a list gets the new set appended; e.g. null,
                    // then {a}, then {b} gives {a} and then [{a}, {b}].
                    val updated: Collection<Any?> = if (old == null) {
                        changes
                    } else if (old is Set<*>) {
                        ListBuilders.of(arrayOf<Set<*>>(old, changes)) as Collection<Any?>
                    } else {
                        // Any other stored type is treated as an error and stops the call.
                        if (old !is List<*>) {
                            RuntimeErrors.fail("Unexpected notification")
                            throw NothingValueException()
                        }
                        CollectionOps.plus(old as Collection<Any?>, ListBuilders.single(changes) as Iterable<Any?>)
                    }
                    do {
                        // The new value is published only if nothing changed pending since it was
                        // read; if drainChanges then returns true, the observer's executor gets a
                        // new dispatch for this observer.
                        if (pending.compareAndSet(old, updated)) {
                            if (observer.drainChanges()) {
                                observer.executor.invoke(DispatchLambda(20, observer))
                            }
                            return Unit
                        }
                    } while (pending.get() === old)
                }
            }

            18 -> {
                val activity = captured as MainActivity
                val composer = p1 as GroupComposer
                val changed = p2 as Int
                if (composer.shouldRender(changed and 1, changed and 3 != 2)) {
                    // Kind 18 draws the activity's main content, collecting the notices flow and
                    // the main view model state as composition state.
                    val notices = activity.notices
                    val noticesState = FlowStates.collect(notices.items, composer)
                    val mainState = FlowStates.collect((activity.viewModelDelegate.value as MainViewModel).state, composer)
                    // The three remembered slots are read in a fixed order (email flag, intro
                    // flag, effect block), so the calls must keep this order to line up with the
                    // same slots on each pass.
                    var emailSlot = composer.rememberedValue()
                    val empty = SlotMarkers.EMPTY
                    if (emailSlot === empty) {
                        // Both dismissal flags start as false the first time and keep their values
                        // across recompositions afterwards.
                        emailSlot = ComposeHelpers.mutableStateOf(false)
                        composer.updateRememberedValue(emailSlot)
                    }
                    val emailDismissed = emailSlot as MutableValue
                    var introSlot = composer.rememberedValue()
                    if (introSlot === empty) {
                        introSlot = ComposeHelpers.mutableStateOf(false)
                        composer.updateRememberedValue(introSlot)
                    }
                    val introDismissed = introSlot as MutableValue
                    val emailActive = emailDismissed.value as Boolean
                    val activityChanged = composer.changed(activity)
                    var effect = composer.rememberedValue()
                    // The effect block is rebuilt when the activity instance changes or on the
                    // first pass, so it never captures a stale activity.
                    if (activityChanged || effect === empty) {
                        val block = SuspendSwitchLambda(activity, emailDismissed, introDismissed, null, 9)
                        composer.updateRememberedValue(block)
                        effect = block
                    }
                    // The launched effect is keyed on the current value of the email flag, so
                    // changing that flag restarts it.
                    ComposeHelpers.launchedEffect(emailActive, effect as (Any?, Any?) -> Any?, composer)
                    // The main content gets both dismissal flags, so it can change what the effect
                    // keys on.
                    Wrappers.themed(
                        ComposableLambdas.remember(
                            -994268871,
                            MainContent(activity, mainState, emailDismissed, noticesState, introDismissed, 0),
                            composer,
                        ),
                        composer,
                        6,
                    )
                } else {
                    composer.skipGroup()
                }
                Unit
            }

            19 -> {
                // Kind 19 returns true when the sheet is not shown, with the check wrapped in a
                // fixed-key group that is opened and closed within this call.
                val sheet = captured as SheetState
                val composer = p1 as GroupComposer
                composer.startGroup(-1427874407)
                val hidden = !SheetChecks.isShown(sheet, composer)
                composer.end(false)
                hidden
            }

            20 -> {
                OnboardingScreen.content(captured as OnboardingViewModel, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            21 -> {
                (captured as ContentBlock).draw(ComposeHelpers.updateFlags(1), p1 as GroupComposer)
                Unit
            }

            22 -> {
                OfferScreen.content(captured as OfferState, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            23 -> {
                CardsScreen.content(captured as CardsViewModel, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            24 -> {
                // Kind 24 draws the profile title from the string resource id held in the UI
                // state, using the default text style.
                val ui = captured as ProfileUiState
                val composer = p1 as GroupComposer
                val changed = p2 as Int
                if (composer.shouldRender(changed and 1, changed and 3 != 2)) {
                    Labels.text(
                        Strings.get(ui.titleRes, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142,
                    )
                } else {
                    composer.skipGroup()
                }
                Unit
            }

            25 -> {
                ProfileComposables.content(captured as ProfileViewModel, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            26 -> {
                // Kind 26 fills the menu for the current selection; when nothing is selected both
                // the text and the range passed on are null.
                val manager = captured as SelectionManager
                val menu = p1 as MenuBuilder
                val ctx = p2 as Context
                val selected: Pair<*, *>? = manager.selectedContent()
                val text = if (selected != null) selected.first as AnnotatedText else null
                var range: SelectionRange? = null
                if (selected != null) {
                    range = selected.second as SelectionRange
                }
                // The action lambda captures the manager and context so menu items can act on the
                // selection later.
                SelectionMenu.populate(menu, ctx, false, text, range, manager.anchorBounds, ActionLambda(9, manager, ctx))
                Unit
            }

            27 -> {
                // Kind 27 places both selectables in the container's coordinate space and returns
                // a pair of floats used to compare them.
                val container = captured as Coordinates
                val first = p1 as Selectable
                val second = p2 as Selectable
                val firstCoordinates = first.coordinates()
                val secondCoordinates = second.coordinates()
                var secondOffset = 0L
                // A selectable without coordinates counts as being at offset 0, which is both
                // coordinates 0f.
                val firstOffset: Long = if (firstCoordinates != null) {
                    container.positionOf(firstCoordinates, 0L)
                } else {
                    0L
                }
                if (secondCoordinates != null) {
                    secondOffset = container.positionOf(secondCoordinates, 0L)
                }
                // Offsets are packed: x in the high 32 bits, y in the low 32 bits.
                val firstY = (firstOffset and 0xffffffffL).toInt()
                val firstYValue = java.lang.Float.intBitsToFloat(firstY)
                val secondY = (0xffffffffL and secondOffset).toInt()
                // When both items share a row the pair holds their x positions, otherwise their y
                // positions.
                if (firstYValue == java.lang.Float.intBitsToFloat(secondY)) {
                    Wrappers.pairOf(
                        java.lang.Float.intBitsToFloat((firstOffset shr 32).toInt()),
                        java.lang.Float.intBitsToFloat((secondOffset shr 32).toInt()),
                    )
                } else {
                    Wrappers.pairOf(
                        java.lang.Float.intBitsToFloat(firstY),
                        java.lang.Float.intBitsToFloat(secondY),
                    )
                }
            }

            28 -> {
                CashbackScreens.OperationRow(captured as CashbackOperation, p1 as GroupComposer, ComposeHelpers.updateFlags(1))
                Unit
            }

            else -> {
                // Any kind not matched above draws the hide icon for the captured cashback card.
                val card = captured as CashbackCard
                val composer = p1 as GroupComposer
                val changed = p2 as Int
                if (composer.shouldRender(changed and 1, changed and 3 != 2)) {
                    val icon = CardIcons.hide()
                    val title = card.title
                    // The card title is put into the hide string as its description, with an empty
                    // string used in place of a null title.
                    IconViews.icon(
                        icon,
                        Strings.format(R.string.cashback_card_hide, arrayOf<Any?>(if (title == null) "" else title), composer),
                        null,
                        0L,
                        composer,
                        0,
                        12,
                    )
                } else {
                    composer.skipGroup()
                }
                Unit
            }
        }
    }
}
