/*
 * Packs many small callbacks into one function class. The constructor's kind picks a branch of
 * invoke, and first and second carry that branch's captured values, cast to the types the branch
 * expects. The branches cover disposal hooks, regex match tracking, path drawing, selection menus,
 * navigation options, WebView setup, analytics activation, semantics and graphics layer updates.
 * Each call supplies its own argument p1. A branch either returns a value, such as a disposable, a
 * WebView or an empty string, or falls through to Unit.
 */
package app.core

import analytics.AppMetricaTracker
import analytics.DeviceIdCallback
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import app.actions.ClickLambda
import app.assets.AssetLoader
import app.ui3.WebMessageListener
import app.browser.ActionRunnable
import app.cashback.history.HistoryItem
import app.cashback.routes.ComposeMail
import app.cashback.routes.DefaultRouteEffect
import app.cashback.routes.RouteEffect
import app.cashback.support.CashbackEffect
import app.cashback2.CashbackViewModel
import app.chat.ChatSend
import app.chat.ChatState
import app.collection.ObjectCollection
import app.contextmenu.ActionItem
import app.contextmenu.ActionKind
import app.coroutines.CoroutineBuilders
import app.coroutines.CoroutineScope
import app.coroutines.CoroutineStart
import app.dao.EntityDao
import app.draw.DrawScope
import app.draw.FillStyle
import app.draw.StrokeStyle
import app.focus.FocusHolder
import app.geometry.Offsets
import app.graphics.Brush
import app.graphics.ColorValue
import app.graphics.GenericOutline
import app.graphics.GraphicsLayerScope
import app.graphics.GraphicsPath
import app.graphics.TransformOrigins
import app.interaction.Interaction
import app.interaction.InteractionSource
import app.lambdas.DisposeAction
import app.lists.Lists
import app.menu.ActionHolder
import app.motion.FlingTarget
import app.motion.TransitionHolder
import app.motion.ValueDispatcher
import app.navcompose.NavigatorState
import app.navcompose.NoOpDisposable
import app.navgraph.RouteHierarchy
import app.navigation.NavHolder
import app.navigation.NavOptionsScope
import app.navigation.NavRoute
import app.navigation.NavRouteWithArgs
import app.node.ContentDrawScope
import app.pairs.HandlerPair
import app.pending.PendingList
import app.predicates.SequenceFilter
import app.progress.ProgressInteraction
import app.browser3.ProgressState
import app.richtext.AnnotatedString
import app.routes.RouteLauncher
import app.scroll.FloatHolder
import app.scroll.Orientation
import app.scroll.PackedOffset
import app.scroll.ScrollAction
import app.scroll.ScrollRequest
import app.scroll.ScrollTarget
import app.scroll.Scroller
import app.selection.ActionCallback
import app.selection.ActionRunnable2
import app.selection.Selectable
import app.selection.Selection
import app.selection.SelectionAdjuster
import app.selection.SelectionLayout
import app.selection.SelectionManager
import app.semantics.AccessibilityAction
import app.semantics.SemanticsActions
import app.semantics.SemanticsProperties
import app.semantics.SemanticsProps
import app.semantics.SemanticsScope
import app.sequences.SequenceOps
import app.sets.Sets
import app.sheet.PanelState
import app.sheet.RingDefaults
import app.sheet.ScaleMath
import app.sqlite.Database
import app.state.MutableState
import app.state.ReadableState
import app.text.RegexMatch
import app.tokens.AvatarTokens
import app.transition.ContentKey
import app.transition.KeyTransition
import app.units.Density
import app.units.DpValue
import app.webkit.AssetsHandler
import app.webkit.PathMatcher
import app.webkit.WebViewFeatures
import app.webview.BridgeWebViewClient
import app.webview.TabNavigator
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import kotlin.jvm.internal.Ref
import purchases.OrderInput
import ru.misaria.android.app.BrowserApplication

/** Общее тело нескольких лямбд: ветка выбирается по [kind]. */
class DispatchLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : (Any?) -> Any? {

    /**
     * Selection-adjust form: the adjuster argument is not stored, and the instance always runs
     * branch 6 with the collection and selection.
     */
    constructor(adjuster: SelectionAdjuster?, first: ObjectCollection?, second: Selection?) : this(6, first, second)

    /**
     * The casts in each branch assume the instance was built with a matching kind and argument
     * types; a mismatch throws ClassCastException. Branches that do not return fall through to
     * Unit at the end.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Registers child in holder's items and returns a DisposeAction carrying the same
                // pair.
                val holder = first as ItemHolder
                val child = second as ItemHolder
                holder.items.add(child)
                return DisposeAction(9, holder, child)
            }
            1 -> {
                val holder = first as ItemHolder
                val entry = second as ChildEntry
                // Returns a DisposeAction for the entry without changing holder.
                return DisposeAction(10, holder, entry)
            }
            2 -> {
                val prevStart = first as Ref.IntRef
                val prev = second as Ref.IntRef
                val match = p1 as RegexMatch
                // The -1 sentinel means no match has been seen yet, so only the first match sets
                // the start. prev always moves to the exclusive end of the latest match. Example:
                // matches at 3..5 then 9..10 leave prevStart at 3 and prev at 11.
                if (prevStart.element == -1) {
                    prevStart.element = match.range().first
                }
                prev.element = match.range().last + 1
                // Each match is answered with an empty string.
                return ""
            }
            3 -> {
                val path = first as GraphicsPath
                val brush = second as Brush
                val scope = p1 as ContentDrawScope
                // Content is drawn first so the path paints over it.
                scope.drawContent()
                DrawScope.drawPath(scope, path, brush, 0.0f, null, 60)
            }
            4 -> {
                val outline = first as GenericOutline
                val brush = second as Brush
                val scope = p1 as ContentDrawScope
                scope.drawContent()
                // Same as branch 3, but the path is taken from the outline.
                DrawScope.drawPath(scope, outline.path, brush, 0.0f, null, 60)
            }
            5 -> {
                val source = first as InteractionSource
                val interaction = second as Interaction
                // Any result of tryEmit is ignored.
                source.tryEmit(interaction)
            }
            6 -> {
                val collection = first as ObjectCollection
                val selection = second as Selection
                val layout = p1 as SelectionLayout
                // Adjusts over the whole text, from offset 0 to the text length of the layout
                // input.
                SelectionAdjuster.adjust(collection, selection, layout, 0, layout.info.layoutResult.layoutInput.text.length)
            }
            7 -> {
                val scope = first as CoroutineScope
                val chat = second as ChatState
                val text = p1 as AnnotatedString
                // Starts a ChatSend job for this chat and text in scope with start mode
                // UNDISPATCHED; the job is not awaited here.
                CoroutineBuilders.launch(scope, null, CoroutineStart.UNDISPATCHED, ChatSend(chat, text, null, 10), 1)
            }
            8 -> {
                val manager = first as SelectionManager
                val onChange = second as (Any?) -> Any?
                val selection = p1 as Selection
                // The manager is updated before onChange runs, so the listener is called after the
                // new selection has been applied.
                manager.updateSelection(selection)
                onChange(selection)
            }
            9 -> {
                val manager = first as SelectionManager
                val context = second as Context
                val menu = p1 as ActionHolder
                // Items sit between two separators. Copy is added only when canCopy is true, then
                // Select All only when some nonempty selectable is not fully selected.
                menu.separator()
                val items = menu.items
                val canCopy = manager.canCopy()
                val copyAction = ActionCallback(manager, 5)
                val resources = context.resources
                val copyCallback = ActionRunnable2(copyAction, null, 0)
                if (canCopy) {
                    val label = resources.getString(android.R.string.copy)
                    items.add(ActionItem(ActionKind.COPY, label, android.R.attr.actionModeCopyDrawable, copyCallback))
                }
                val registrar = manager.registrar
                val selectables = registrar.sort(manager.containerCoordinates())
                // «Выделить всё» показывается, только если выделен не весь текст.
                var isAllSelected = true
                // With no selectables, or only empty texts, isAllSelected stays true and Select
                // All is hidden. A selectable counts as full when the distance between its start
                // and end offsets equals its text length, in either direction. For length 10, both
                // 0..10 and 10..0 qualify, but 2..10 does not.
                if (!selectables.isEmpty()) {
                    val size = selectables.size
                    for (index in 0 until size) {
                        val selectable = selectables[index] as Selectable
                        val text = selectable.getText()
                        if (text.text.length != 0) {
                            val selection = registrar.subselections().get(selectable.selectableId) as Selection?
                            if (selection == null ||
                                Math.abs(selection.start.offset - selection.end.offset) != text.text.length
                            ) {
                                isAllSelected = false
                                break
                            }
                        }
                    }
                }
                val selectAllAction = ActionCallback(manager, 6)
                val selectAllHandler = ActionCallback(manager, 7)
                val selectAllResources = context.resources
                val selectAllCallback = ActionRunnable2(selectAllHandler, selectAllAction, 0)
                if (!isAllSelected) {
                    val label = selectAllResources.getString(android.R.string.selectAll)
                    items.add(
                        ActionItem(ActionKind.SELECT_ALL, label, android.R.attr.actionModeSelectAllDrawable, selectAllCallback)
                    )
                }
                menu.separator()
            }
            10 -> {
                val dao = first as EntityDao
                val entities = second as java.util.ArrayList<*>
                val connection = p1 as Database
                // Writes all entities through the dao's insert adapter on the connection passed
                // in.
                dao.insertAdapter.insertAll(connection, entities)
            }
            11 -> {
                val route = first as NavRoute
                val core = (second as NavHolder).core
                val options = p1 as NavOptionsScope
                val anim = options.anim
                // Enter and exit animations are zeroed for every route; only routes with arguments
                // get pop-up settings.
                anim.enter = 0
                anim.exit = 0
                if (route is NavRouteWithArgs) {
                    // Если текущий экран не входит в граф маршрута, возвращаемся к последнему подходящему с сохранением состояния.
                    val iterator = RouteHierarchy.of(route).iterator()
                    while (iterator.hasNext()) {
                        val parent = iterator.next() as NavRoute
                        // If any ancestor of the route equals the current destination's parent,
                        // the branch returns early and no pop-up target is set.
                        if (parent == core.currentDestination()?.parent) {
                            return Unit
                        }
                    }
                    // Otherwise the last destination passing SequenceFilter(20) becomes the pop-up
                    // target. If none pass, NoSuchElementException is thrown.
                    val candidates = SequenceOps.filter(core.destinations(), SequenceFilter(20)).iterator()
                    if (!candidates.hasNext()) {
                        throw NoSuchElementException("Sequence is empty.")
                    }
                    var last = candidates.next()
                    while (candidates.hasNext()) {
                        last = candidates.next()
                    }
                    // Pops up to that destination, keeps it on the stack and saves the state of
                    // the popped entries.
                    options.popUpToId = (last as NavRoute).info.id
                    options.inclusive = false
                    options.inclusive = false
                    options.saveState = true
                }
            }
            12 -> {
                val expected = first as HistoryItem
                val current: ReadableState = second as MutableState
                val scope = p1 as SemanticsScope
                // Uses reference equality, so a distinct but equal HistoryItem is reported as not
                // selected.
                val isSelected = (current.value as HistoryItem?) === expected
                SemanticsProperties.selected.assign(scope, isSelected)
            }
            13 -> {
                // Drops this request from the position's pending list.
                val position = first as ScrollerPosition
                val request = second as ScrollRequest
                (position.pending as PendingList).remove(request)
            }
            14 -> {
                val target = first as FlingTarget
                val scroller = second as Scroller
                // The component is picked from the packed offset by orientation. Vertical takes
                // the low 32 bits and horizontal the high 32 bits; each is read back as a float.
                val scaled = Offsets.times((p1 as PackedOffset).packedValue, 1.0f)
                val orientation = scroller.orientation
                val component = java.lang.Float.intBitsToFloat(
                    (if (orientation == Orientation.Vertical) scaled and 0xffffffffL else scaled shr 32).toInt()
                )
                val state = target.state
                // The chosen component is converted by the state and dispatched on its channel.
                ValueDispatcher.dispatch(state.channel, state.toValue(component))
            }
            15 -> {
                val action = first as ScrollAction
                val target = second as ScrollTarget
                val packed = (p1 as PackedOffset).packedValue
                // Scrolls by a copy of the offset in which 0.0f replaces a component chosen by the
                // target's orientation.
                action.scrollBy(
                    1,
                    if (target.orientation == Orientation.Horizontal) Offsets.copy(packed, 0.0f, 1) else Offsets.copy(packed, 0.0f, 2),
                )
            }
            16 -> {
                val holder = first as FloatHolder
                val callback = second as (Any?) -> Any?
                val delta = holder.pendingDelta
                // The pending delta is cleared before the callback, so each accumulated amount is
                // passed on once. A second call with nothing new accumulated passes 0.
                holder.pendingDelta = 0.0f
                callback(delta)
            }
            17 -> {
                val state = first as ReadableState
                val navigator = second as NavigatorState
                // Returns a DisposeAction for the state and navigator.
                return DisposeAction(13, state, navigator)
            }
            18 -> {
                val holder = first as NavHolder
                val owner = second as LifecycleOwner
                val core = holder.core
                val observer = core.lifecycleObserver
                // Moves the shared observer only when the owner has changed. It is removed from
                // the previous owner, which may be null, before being added to the new one, so it
                // stays registered with one owner. The returned NoOpDisposable does nothing on
                // disposal.
                if (owner != core.lifecycleOwner) {
                    val currentOwner = core.lifecycleOwner
                    currentOwner?.lifecycle?.removeObserver(observer)
                    core.lifecycleOwner = owner
                    owner.lifecycle.addObserver(observer)
                }
                return NoOpDisposable()
            }
            19 -> {
                val viewState = first as MutableState
                val bridgeState = second as MutableState
                val context = p1 as Context
                val view = WebView(context)
                // The view is published to viewState before it is configured or loaded.
                viewState.value = view
                view.settings.javaScriptEnabled = true
                view.settings.allowFileAccess = false
                // Only the assets prefix is mapped. Each path and handler pair becomes a
                // PathMatcher for the AssetLoader that backs the BridgeWebViewClient.
                val handlers = ArrayList<HandlerPair>()
                val assetsHandler = AssetsHandler(context)
                handlers.add(HandlerPair("/assets/", assetsHandler))
                val matchers = ArrayList<PathMatcher>()
                for (pair in handlers) {
                    val path = pair.first as String
                    val handler = pair.second as AssetsHandler
                    matchers.add(PathMatcher(path, handler))
                }
                val loader = AssetLoader(matchers)
                view.setWebViewClient(BridgeWebViewClient(loader, bridgeState))
                // The message listener and the document start script are limited to the origin of
                // the loaded page. Both the listener and the client report into bridgeState.
                WebViewFeatures.addWebMessageListener(
                    view,
                    "AndroidProbe",
                    Sets.of("https://appassets.androidplatform.net"),
                    WebMessageListener(bridgeState),
                )
                WebViewFeatures.addDocumentStartScript(
                    view,
                    "window.__earlyProbe = true;",
                    Sets.of("https://appassets.androidplatform.net"),
                )
                view.loadUrl("https://appassets.androidplatform.net/assets/bridge/index.html")
                // Returns the created WebView.
                return view
            }
            20 -> {
                val shouldCollect = first as () -> Any?
                val orders = second as java.util.ArrayList<Any?>
                val entry = p1 as OrderInput
                // Adds entries only while shouldCollect returns true and the list holds fewer than
                // 100 entries. The list therefore caps at 100: the entry arriving at size 99 is
                // the last one kept.
                if ((shouldCollect() as Boolean) && orders.size < 100) {
                    orders.add(entry.raw)
                }
            }
            21 -> {
                val navigator = first as TabNavigator
                val webView = second as WebView
                val interaction = p1 as ProgressInteraction
                val progress = navigator.progress
                // The prior interaction is read once before the update, so the check below
                // compares against the value from before this call.
                val original = (progress.value as ProgressState).interaction
                var value: Any?
                do {
                    value = progress.value
                } while (!progress.compareAndSet(
                        value,
                        ProgressState.copy(value as ProgressState, 0.0f, null, null, null, false, interaction, 31),
                    )
                )
                // Posts the runnable only on entry into CHALLENGE, so a repeated CHALLENGE does
                // not post again.
                if (interaction == ProgressInteraction.CHALLENGE && original != interaction) {
                    webView.post(ActionRunnable(16, navigator, webView))
                }
            }
            22 -> {
                val context = first as Context
                val viewModel = second as CashbackViewModel
                val effect = p1 as RouteEffect
                // The default effect opens the route, and ComposeMail sends a SENDTO intent for
                // its uri. Any other effect throws NoWhenBranchMatchedException.
                if (effect == DefaultRouteEffect) {
                    RouteLauncher.open(context)
                } else {
                    if (effect !is ComposeMail) {
                        throw NoWhenBranchMatchedException()
                    }
                    try {
                        context.startActivity(Intent("android.intent.action.SENDTO", Uri.parse(effect.uri)))
                    } catch (exception: ActivityNotFoundException) {
                        viewModel.onEvent(CashbackEffect)
                    }
                }
            }
            23 -> {
                val unitDensity = first as Density
                val offsetState = second as ReadableState
                val layer = p1 as GraphicsLayerScope
                layer.setOffset((offsetState.value as Number).toFloat())
                // Alpha falls as the offset moves away from zero and floors at 0.3. Example with
                // density 2: the divisor is 520, so offset 260 gives fraction 0.5 and alpha 0.5.
                // Offset 600 gives about 1.15, capped at 0.7, so alpha 0.3.
                val fraction = Math.abs((offsetState.value as Number).toFloat()) / (unitDensity.density * 260)
                layer.setAlpha(1.0f - (if (fraction > 0.7f) 0.7f else fraction))
            }
            24 -> {
                val focus = first as FocusHolder
                val flag = second as MutableState
                // The flag is set before focus is requested.
                flag.value = java.lang.Boolean.TRUE
                focus.request()
            }
            25 -> {
                val tracker = first as AppMetricaTracker
                val application = second as BrowserApplication
                val profileId = p1 as String?
                val settings = tracker.settings
                val context = tracker.context
                // Enables crash reporting and ANR monitoring. The profile id goes into the config
                // only when present.
                val builder = AppMetricaConfig.newConfigBuilder(settings.apiKey).withCrashReporting(true)
                    .withAnrMonitoring(true)
                if (profileId != null) {
                    builder.withUserProfileID(profileId)
                }
                AppMetrica.activate(context, builder.build())
                // With no profile id, the profile id is cleared explicitly after activation.
                if (profileId == null) {
                    AppMetrica.setUserProfileID(null)
                }
                // Activation comes before auto tracking, the environment values and the startup
                // request. That request's device id hash is delivered to a DeviceIdCallback for
                // the tracker.
                AppMetrica.enableActivityAutoTracking(application)
                AppMetrica.putAppEnvironmentValue("build_channel", "release")
                AppMetrica.putErrorEnvironmentValue("build_channel", "release")
                AppMetrica.requestStartupParams(context, DeviceIdCallback(tracker), Lists.of("appmetrica_device_id_hash"))
            }
            26 -> {
                val description = first as String
                val onClick = second as () -> Any?
                val scope = p1 as SemanticsScope
                // Gives the element priority 1.0 and the given label, and exposes onClick as the
                // accessibility click action.
                SemanticsProperties.priority.assign(scope, 1.0f)
                SemanticsProps.setLabel(scope, description)
                val action = ClickLambda(1, onClick)
                scope.set(SemanticsActions.click, AccessibilityAction(null, action))
            }
            27 -> {
                val panel = first as PanelState
                val source = second as FloatSource
                val layer = p1 as GraphicsLayerScope
                val offset = panel.dragState.offset.floatValue()
                // Height comes from the low 32 bits of the packed layer size, read as a float.
                val height = java.lang.Float.intBitsToFloat((0xffffffffL and layer.size).toInt())
                // A NaN offset or height, or a zero height, skips the update, which also keeps the
                // division below from running on zero. Example: offset -100 with height 400 puts
                // the transform origin at 0.5, 0.75.
                if (!offset.isNaN() && !height.isNaN() && height != 0.0f) {
                    // Both scales are computed from the source's progress value.
                    val progress = (source.get() as Number).toFloat()
                    layer.setScaleX(ScaleMath.scaleX(layer, progress))
                    layer.setScaleY(ScaleMath.scaleY(layer, progress))
                    layer.setTransformOrigin(TransformOrigins.of(0.5f, (offset + height) / height))
                }
            }
            28 -> {
                val colorState = first as ReadableState
                val widthState = second as ReadableState
                val scope = p1 as DrawScope
                // The ring sits inside the avatar bounds: its radius is half the avatar size minus
                // half the stroke, so the stroke's outer edge meets the edge. Example at density
                // 1: a 40 dp avatar with a 2 px stroke gives radius 19.
                val strokeWidth = scope.toPx(RingDefaults.strokeWidth)
                val color = (colorState.value as ColorValue).packed
                val size = AvatarTokens.size
                val divisor = 2f
                val radius = scope.toPx(size / divisor)
                val halfStroke = strokeWidth / divisor
                DrawScope.drawCircle(scope, color, radius - halfStroke, 0L, StrokeStyle(strokeWidth, 0.0f, 0, 0, 30), 108)
                // The filled circle is drawn only for a positive width, with radius equal to that
                // width in px minus half the stroke.
                if ((widthState.value as DpValue).value.compareTo(0f) > 0) {
                    DrawScope.drawCircle(
                        scope,
                        (colorState.value as ColorValue).packed,
                        scope.toPx((widthState.value as DpValue).value) - halfStroke,
                        0L,
                        FillStyle,
                        108,
                    )
                }
            }
            else -> {
                // Any kind not listed, including negatives and values above 28, records a
                // KeyTransition from the previous key to the new one in the holder's state.
                val holder = first as TransitionHolder
                val from = second as ContentKey
                val to = p1 as ContentKey
                val transition = KeyTransition(from, to)
                holder.state.value = transition
            }
        }
        // Default result for branches that return nothing.
        return Unit
    }
}
