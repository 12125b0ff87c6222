/*
 * A two-argument function object that runs one of many behaviours, chosen by an integer variant
 * fixed at construction, using its two captured values and the two call arguments. Most variants
 * cast the captures and the first argument to UI types and forward them to a composable render
 * call with a flags value from ComposeSupport.updateFlags. Others apply a fling step, build a text
 * context menu, measure a layout through subcomposition, or clean up slot-table values. Variants 0
 * and 23 return the result of create or measure; every other variant returns Unit.
 */
package app.lambdas

import actions.ActionOwner
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.ui.platform.LocalView
import androidx.datastore.preferences.protobuf.DelimiterList
import app.assistant4.AssistantBlocksKt
import balance.NetBalanceCard
import app.cashback.model.BonusBoard
import bonus.BonusInfo
import bonusui.BonusComposables
import app.cashback.ui.CashbackScreensKt
import app.data.query.CodeUiState
import codeview.CodeUiContent
import collections.NodeVector
import composables.ComposableBlock
import composables.RememberTracker
import content.DrawableContent
import content.OverdraftScreen
import contextmenu.MenuBuilder
import drawing.TintSpec
import app.home.ShopClicked
import gestures.ScrollHelper
import graphics.VectorImage
import handles.HandleComposables
import home.HomeComposables
import icons.IconComposables
import input.OffsetTranslator
import kotlin.jvm.internal.Ref
import layout.MeasureHost
import layout.MeasureRule
import material.ButtonComposables
import material.PanelContent
import material.TextComposables
import material.TextFieldComposables
import menus.MenuActionLambda
import motion.FloatFling
import onboarding.OnboardingCallbacks
import onboarding.OnboardingUi
import onboardingui.BalanceComposables
import onboardingui.OnboardingScreen
import orientation.OrientationChangeListener
import orientationui.OrientationComposables
import overdraft.OverdraftActions
import overdraft.OverdraftUiState
import paymentui.PaymentComposables
import payments.PaymentToken
import app.product.ui.ProductComposables
import runtime.ComposeSupport
import runtime.EmptyMarkers
import runtime.NodeLifecycle
import runtime.RecomposeEntry
import runtime.RememberHolder
import runtime.SkipMarker
import runtime.SlotEditing
import runtime.SlotTableWriter
import runtime.StateHolder
import runtime.UiComposer
import screens.ScreenState
import screenui.ScreenContent
import sections.EverySection
import sections.SectionContent
import selection.CashbackStateHolder
import selection.ContextMenus
import selection.SelectionHost
import sheets.PanelState
import status.HiddenStatus
import status.StatusState
import strings.StringJoins
import tasks.JobScope
import textmodel.SelectedText
import textmodel.TextRangeFactory
import textmodel.TextRangeKey
import theme.AppTypography
import theme.ThemeLocals
import unit.LayoutConstraints

/**
 * One class serves many call sites: each site picks a variant number and supplies the two captures
 * that variant casts them to, so a capture of the wrong type fails with ClassCastException only
 * when invoke runs.
 */
class SwitchLambda2 : (Any?, Any?) -> Any? {
    /**
     * Selects the branch in invoke. Values 0 through 26 have their own branch; any other value,
     * negative ones included, runs the else branch.
     */
    @JvmField
    val variant: Int

    /**
     * The type depends on variant. For example, it is a Ref.FloatRef in variants 1 and 17, a
     * ScreenState in 3 and 4, and a String in 10, 15, 24 and the else branch.
     */
    @JvmField
    val firstCapture: Any?

    @JvmField
    val secondCapture: Any?

    // The leading int is unused; it only keeps this overload apart from the three-argument one.
    constructor(tag: Int, variant: Int, firstCapture: Any?, secondCapture: Any?) {
        this.variant = variant
        this.firstCapture = firstCapture
        this.secondCapture = secondCapture
    }

    /**
     * The casts to function types such as (Any?) -> Unit cannot check their parameter types at
     * runtime, so a wrongly typed lambda fails only when it is invoked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (variant) {
            // Wraps factory and host in a ScopeHolder and passes the raw constraints value. The
            // object create returns is handed back to the caller.
            0 -> {
                val factory = firstCapture as ContentFactory
                val actionFactory = secondCapture as ActionFactory
                val host = p1 as MeasureHost
                val constraints = p2 as LayoutConstraints
                return actionFactory.create(ScopeHolder(factory, host), constraints.value)
            }
            // Pushes the distance between the new position and the stored offset into the fling
            // and advances the offset only by what the fling consumed. Example: offset 10 and
            // value 25 give a delta of 15; if fling returns 12, the offset becomes 22, and the
            // next delta is measured from 22.
            1 -> {
                val offset = firstCapture as Ref.FloatRef
                val helper = secondCapture as ScrollHelper
                val value = p1 as Float
                val delta = value - offset.element
                val consumed = (helper.flinger as FloatFling).fling(delta)
                offset.element += consumed
                return Unit
            }
            // Forwarding variant: p2 is ignored, and the callee gets
            // ComposeSupport.updateFlags(1). Most forwarding variants pass 1; variants 6 and 12
            // pass 49.
            2 -> {
                val state = firstCapture as CodeUiState
                val onEvent = secondCapture as (Any?) -> Unit
                val composer = p1 as UiComposer
                CodeUiContent.addTextActions(state, onEvent, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            // Shows a screen and ties an effect to the current View. p2 carries the change bits
            // that decide whether this body runs or is skipped.
            3 -> {
                val screenState = firstCapture as ScreenState
                val stateHolder = secondCapture as StateHolder
                val composer = p1 as UiComposer
                val changed = p2 as Int
                // The arguments come from the two low bits of changed. With changed = 3 they are 1
                // and true; with changed = 2 they are 0 and false. When shouldRun returns false,
                // the group is skipped.
                if (composer.shouldRun(changed and 1, (changed and 3) != 2)) {
                    val view = composer.readLocal(LocalView) as View
                    val viewChanged = composer.hasChanged(view)
                    // A remembered callback is reused unless the View has changed or nothing has
                    // been stored yet. In that case a new one is stored.
                    var viewEffect = composer.readRemembered()
                    val empty = EmptyMarkers.EMPTY
                    if (viewChanged || viewEffect === empty) {
                        viewEffect = ViewCallback(8, view)
                        composer.storeRemembered(viewEffect)
                    }
                    // The effect is keyed by the view, so it is tied to the current View instance.
                    ComposeSupport.disposableEffect(view, viewEffect as (Any?) -> Unit, composer)
                    val stateChanged = composer.hasInstanceChanged(screenState)
                    // The dismiss callback is rebuilt only when the screenState instance changes
                    // or no value is stored. A new stateHolder alone does not rebuild it.
                    var onDismiss = composer.readRemembered()
                    if (stateChanged || onDismiss === empty) {
                        onDismiss = PairLambda(4, screenState, stateHolder)
                        composer.storeRemembered(onDismiss)
                    }
                    ScreenContent.render(screenState, onDismiss as () -> Unit, composer, 0)
                } else {
                    composer.skipGroup()
                }
                return Unit
            }
            // Same render call as variant 3, but the dismiss callback comes from the capture
            // instead of being remembered here.
            4 -> {
                val screenState = firstCapture as ScreenState
                val onDismiss = secondCapture as () -> Unit
                val composer = p1 as UiComposer
                ScreenContent.render(screenState, onDismiss, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            // The button is shown unless the status is HiddenStatus.INSTANCE. Both paths open a
            // group with a distinct key and share one endGroup, so the group nesting matches on
            // either path.
            5 -> {
                val status = firstCapture as StatusState
                val onClick = secondCapture as () -> Unit
                val composer = p1 as UiComposer
                val changed = p2 as Int
                if (composer.shouldRun(changed and 1, (changed and 3) != 2)) {
                    if (status != HiddenStatus.INSTANCE) {
                        composer.beginGroup(1203866094)
                        ButtonComposables.button(onClick, null, false, null, null, null, HomeComposables.buttonContent, composer, 805306368, 510)
                    } else {
                        composer.beginGroup(-1336628801)
                    }
                    composer.endGroup(false)
                } else {
                    composer.skipGroup()
                }
                return Unit
            }
            // Forwards the selection host and content block with flags from updateFlags(49).
            6 -> {
                val selectionHost = firstCapture as SelectionHost
                val block = secondCapture as ComposableBlock
                val composer = p1 as UiComposer
                HandleComposables.render(selectionHost, block, composer, ComposeSupport.updateFlags(49))
                return Unit
            }
            7 -> {
                val token = firstCapture as PaymentToken
                val onEvent = secondCapture as (Any?) -> Unit
                val composer = p1 as UiComposer
                PaymentComposables.render(token, onEvent, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            // p1 and p2 are strings used as the shop host and entry point. The owner is dismissed
            // before the ShopClicked event is sent to onEvent.
            8 -> {
                val owner = firstCapture as ActionOwner
                val onEvent = secondCapture as (Any?) -> Unit
                val host = p1 as String
                val entryPoint = p2 as String
                ActionOwner.dismiss(owner)
                onEvent.invoke(ShopClicked(host, entryPoint))
                return Unit
            }
            // Forwarding variants 9 through 13 each pass their two captures straight to a single
            // render call.
            9 -> {
                val onboardingUi = firstCapture as OnboardingUi
                val onEvent = secondCapture as (Any?) -> Unit
                val composer = p1 as UiComposer
                OnboardingScreen.render(onboardingUi, onEvent, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            10 -> {
                val title = firstCapture as String
                val callbacks = secondCapture as OnboardingCallbacks
                val composer = p1 as UiComposer
                BalanceComposables.reviewCarousel(title, callbacks, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            11 -> {
                val uiState = firstCapture as OverdraftUiState
                val actions = secondCapture as OverdraftActions
                val composer = p1 as UiComposer
                OverdraftScreen.render(uiState, actions, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            12 -> {
                val drawableContent = firstCapture as DrawableContent
                val drawable = secondCapture as Drawable
                val composer = p1 as UiComposer
                drawableContent.render(drawable, composer, ComposeSupport.updateFlags(49))
                return Unit
            }
            13 -> {
                val netBalance = firstCapture as NetBalanceCard
                val onEvent = secondCapture as (Any?) -> Unit
                val composer = p1 as UiComposer
                BalanceComposables.balanceCard(netBalance, onEvent, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            // Builds a text context menu. p1 is the menu builder and p2 the Android Context, and
            // the holder supplies the enabled flag, the selected text and the selection range.
            14 -> {
                val holder = firstCapture as CashbackStateHolder
                val scope = secondCapture as JobScope
                val menu = p1 as MenuBuilder
                val context = p2 as Context
                val enabled = holder.enabledState.value as Boolean
                // When nothing is selected, text is null and is passed on as null.
                val selected: SelectedText? = holder.selectedText()
                val text = selected?.text
                val selection = holder.selection
                val transformedSelection: TextRangeKey?
                if (selection != null) {
                    // The range packs its start into the high 32 bits and its end into the low 32 bits.
                    val packed = selection.packed
                    // Both ends are mapped through the offset translator before the range is
                    // built. Example: packed = (3 shl 32) or 7 gives start 3 and end 7, each
                    // translated separately.
                    val translator: OffsetTranslator = holder.offsetTranslator
                    val range = TextRangeFactory.of(translator.toTransformed((packed shr 32).toInt()), translator.toTransformed((packed and 0xffffffffL).toInt()))
                    transformedSelection = TextRangeKey(range)
                } else {
                    // Without a selection, the menu gets a null range.
                    transformedSelection = null
                }
                // The menu action lambda captures the holder, the job scope and the context, so
                // menu items can act on the same state.
                ContextMenus.build(menu, context, enabled, text, transformedSelection, holder.menuOptions, MenuActionLambda(holder, scope, context, 17))
                return Unit
            }
            // Forwarding variants 15 and 16 pass their captures to a row or section renderer.
            15 -> {
                val label = firstCapture as String
                val value = secondCapture as String
                val composer = p1 as UiComposer
                CashbackScreensKt.labelValueRow(label, value, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            16 -> {
                val section = firstCapture as EverySection
                val sectionContent = secondCapture as SectionContent
                val composer = p1 as UiComposer
                section.render(sectionContent, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            // Same idea as variant 1, but the fling is captured directly. The offset becomes
            // previous + consumed. Example: previous 5, value 9 and a fling returning 3 give an
            // offset of 8.
            17 -> {
                val offset = firstCapture as Ref.FloatRef
                val fling = secondCapture as FloatFling
                val value = p1 as Float
                val previous = offset.element
                offset.element = fling.fling(value - previous) + previous
                return Unit
            }
            // Forwarding variants 18 through 20 pass their captures straight to a single render
            // call; in variant 20 the amount may be null.
            18 -> {
                val items = firstCapture as List<*>
                val delimiters = secondCapture as Collection<*>
                val composer = p1 as UiComposer
                DelimiterList.addDelimiters(items, delimiters, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            19 -> {
                val image = firstCapture as VectorImage
                val block = secondCapture as ComposableBlock
                val composer = p1 as UiComposer
                IconComposables.icon(image, block, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            20 -> {
                val amount = firstCapture as Int?
                val bonusInfo = secondCapture as BonusInfo
                val composer = p1 as UiComposer
                BonusComposables.bonusCard(amount, bonusInfo, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            // Shows one sentence built from the amount. BonusBoard.CREDITED picks one prefix and
            // suffix pair, and every other status picks the other.
            21 -> {
                val status = firstCapture as BonusBoard
                val amount = secondCapture as String
                val composer = p1 as UiComposer
                val changed = p2 as Int
                if (composer.shouldRun(changed and 1, (changed and 3) != 2)) {
                    val prefix: String
                    val suffix: String
                    if (status == BonusBoard.CREDITED) {
                        prefix = "\u041f\u0435\u0440\u0432\u0430\u044f \u043f\u043e\u043a\u0443\u043f\u043a\u0430 \u0447\u0435\u0440\u0435\u0437 \u0412\u044b\u0433\u043e\u0434\u0430 \u041f\u043b\u044e\u0441 \u043f\u0440\u0438\u043d\u0435\u0441\u043b\u0430 \u0431\u043e\u043d\u0443\u0441 "
                        suffix = "."
                    } else {
                        prefix = "\u0411\u043e\u043d\u0443\u0441 "
                        suffix = " \u0437\u0430 \u043f\u0435\u0440\u0432\u0443\u044e \u043f\u043e\u043a\u0443\u043f\u043a\u0443 \u0436\u0434\u0451\u0442 \u0443\u0432\u0435\u043b\u0438\u0447\u0435\u043d\u0438\u044f \u043b\u0438\u043c\u0438\u0442\u0430 \u043a\u044d\u0448\u0431\u044d\u043a\u0430."
                    }
                    // The three parts are joined in order, prefix then amount then suffix. The
                    // text is styled with bodyStyle from the typography read from the theme
                    // locals.
                    TextComposables.text(StringJoins.join(prefix, amount, suffix), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            (composer.readLocal(ThemeLocals.typography) as AppTypography).bodyStyle, composer, 0, 0, 131070)
                } else {
                    composer.skipGroup()
                }
                return Unit
            }
            // Forwarding variant: the panel content renders itself with the captured panel state.
            22 -> {
                val panelContent = firstCapture as PanelContent
                val panelState = secondCapture as PanelState
                val composer = p1 as UiComposer
                panelContent.render(panelState, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            // Layout measure step. p1 is the measure host and p2 the constraints. The content is
            // wrapped so that it receives a BoxWithConstraintsScopeImpl built from those same
            // constraints.
            23 -> {
                val measureRule = firstCapture as MeasureRule
                val content = secondCapture as ComposableBlock
                val host = p1 as MeasureHost
                val constraints = p2 as LayoutConstraints
                val scope = BoxWithConstraintsScopeImpl(host, constraints.value)
                val scopedContent = DispatchLambda(11, content, scope)
                // The wrapped content becomes a composable block, and that block is subcomposed
                // under the slot key Unit.
                val block = ComposableBlock(scopedContent, true, -431986394)
                // The measurables from subcomposition are measured with the same constraints value
                // that was given to the scope, and the measure result is returned.
                return measureRule.measure(host, host.subcompose(Unit, block), constraints.value)
            }
            // Shows a text field for the captured value, using AssistantBlocksKt.placeholder as
            // its placeholder. The body is skipped when shouldRun returns false.
            24 -> {
                val value = firstCapture as String
                val onValueChange = secondCapture as (Any?) -> Unit
                val composer = p1 as UiComposer
                val changed = p2 as Int
                if (composer.shouldRun(changed and 1, (changed and 3) != 2)) {
                    TextFieldComposables.textField(value, onValueChange, null, false, null, AssistantBlocksKt.placeholder, null, null, null, false, 4, 0, null, null, composer,
                            1572864, 100663296, 8126396)
                } else {
                    composer.skipGroup()
                }
                return Unit
            }
            // Forwarding variant: passes the orientation listener and event callback to the
            // orientation renderer.
            25 -> {
                val listener = firstCapture as OrientationChangeListener
                val onEvent = secondCapture as (Any?) -> Unit
                val composer = p1 as UiComposer
                OrientationComposables.render(listener, onEvent, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
            // Visits one slot-table value: p1 is the slot index and p2 the value stored there.
            // NodeLifecycle values are queued on the tracker's entries. RememberHolder values are
            // removed from the slot and forgotten, unless they wrap a SkipMarker. RecomposeEntry
            // values are removed and then released. Any other value is left alone.
            26 -> {
                val tracker = firstCapture as RememberTracker
                val writer = secondCapture as SlotTableWriter
                val slot = p1 as Int
                if (p2 is NodeLifecycle) {
                    (tracker.entries as NodeVector).add(p2)
                } else if (p2 is RememberHolder) {
                    if (p2.wrapped !is SkipMarker) {
                        SlotEditing.removeSlotValue(writer, slot, p2)
                        tracker.forget(p2)
                    }
                } else if (p2 is RecomposeEntry) {
                    SlotEditing.removeSlotValue(writer, slot, p2)
                    p2.release()
                }
                return Unit
            }
            else -> {
                val title = firstCapture as String
                val tint = secondCapture as TintSpec
                val composer = p1 as UiComposer
                ProductComposables.title(title, tint, composer, ComposeSupport.updateFlags(1))
                return Unit
            }
        }
    }

    /**
     * Same field setup as the four-argument constructor, without the leading tag.
     */
    constructor(variant: Int, firstCapture: Any?, secondCapture: Any?) {
        this.variant = variant
        this.firstCapture = firstCapture
        this.secondCapture = secondCapture
    }
}
