/*
 * Builds the browser home screen in three layers. BrowserHost resolves the BrowserViewModel and
 * collects its uiState. Once a tab exists, it installs a back handler and passes the state and a
 * bound onEvent reference into HomeContent. HomeContent remembers per-screen state (URL state,
 * hint flag, counter, coroutine scope, pull-refresh state, focus requester) and runs side and
 * launched effects. It shows at most one banner, plus the prompt and notice dialogs, before
 * handing that state to the refresh scaffold's top bar, bottom bar and page slots. ErrorContent is
 * a separate full-screen error column with an optional retry, and each function reports argument
 * changes through bit flags and re-registers itself via endRestartGroup so it can be re-run alone.
 */
package app.browser2

import android.content.Context
import android.view.accessibility.AccessibilityManager
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import com.vffin.browsershell.R
import app.lambdas.ComposableLambdaDispatcher
import common.NodeHelpers
import common.RefreshCallback
import components.HomeComponents
import controls.Controls
import core.CoroutineScope
import flows.FlowStates
import focus.FocusManager
import focus.FocusRequester
import functions.Callback0
import functions.Callback1
import functions.Callback2
import graphics.PaintFactory
import helpers.GroupStrings
import hilt.HiltFactories
import holders.LambdaHolder
import holders.LambdaHolders
import icons.AppIcons
import layout.Arrangements
import layout.ColumnPolicies
import layout.Insets
import layout.InsetsHolder
import layout.InsetsModifiers
import layout.UnionInsets
import material.Dialogs
import material.IconViews
import material.TextViews
import message.MessageBanner
import model.ErrorState
import model.ProgressKind
import node.NodeOps
import owners.StoreOwners
import platform.KeyboardController
import platform.PlatformLocals
import reference.BoundFunctionReference
import resources.Strings
import runtime.Composer
import runtime.Effects
import runtime.MutableIntValue
import runtime.MutableValue
import runtime.RuntimeConstants
import runtime.ValueState
import screen.EventCallback
import app.assistant.ScreenContentLambda
import screen.TextContent
import app.theme.AppColors
import theme.AppTypography
import app.theme.ColorTheme
import theme.TypographyTheme
import ui.Alignments
import ui.ModifierCompanion
import ui.ModifierMaterializer
import viewmodel.ExtrasDefaults
import vm.ViewModels
import widgets.OfflineIcons
import app.webview.PullRefreshState

/**
 * Held at file level so every composition reuses the same wrapped lambda instance; the Boolean and
 * numeric key are handed to LambdaHolder unchanged.
 */
@JvmField
val ComposableLambda3 = LambdaHolder(
    ScreenContentLambda(3), false, 1839923346,
)

/**
 * Passed into the notice alert dialog in HomeContent as one of its content slots.
 */
@JvmField
val ComposableLambda9 = LambdaHolder(
    ComposableLambdaDispatcher(9), false, -444905685,
)

@JvmField
val ComposableLambda10 = LambdaHolder(
    ComposableLambdaDispatcher(10), false, -1366470175,
)

@JvmField
val ComposableLambda11 = LambdaHolder(
    ComposableLambdaDispatcher(11), false, -1368259058,
)

@JvmField
val ComposableLambda4 = LambdaHolder(
    ScreenContentLambda(4), false, -733707016,
)

/**
 * Wraps kind 0 of TaggedFunction5, which paints the incoming modifier with the theme surface
 * colour as an empty box.
 */
private val TaggedFunction5_0 = LambdaHolder(
    TaggedFunction5(0), false, -1647195761,
)

/**
 * Wraps kind 1, whose body is the same surface-coloured empty box as kind 0.
 */
private val TaggedFunction5_1 = LambdaHolder(
    TaggedFunction5(1), false, 2001860626,
)

/** Home screen body: pull-to-refresh scaffold, banners, prompt and notice dialogs. */
fun HomeContent(
    uiState: BrowserUiState,
    linksEnabled: Boolean,
    onEvent: Callback1,
    slot: LambdaHolder,
    composer: Composer,
    changed: Int,
): Unit {
    // Read once up front; the banner, prompt and notice sections below all decide visibility from
    // these three values.
    val toastMessage = uiState.toastMessage
    val errorMessage = uiState.errorMessage
    val page = uiState.page
    // Opens the restart group closed by endRestartGroup at the end, where the recompose block is
    // attached.
    composer.startRestartGroup(-431453833)
    // Bit flags recording which arguments changed since the last composition.
    var dirty = if (changed and 0x6 == 0) ((if (composer.changed(uiState)) 0x4 else 0x2) or changed) else changed
    // Each parameter owns a three-bit slot: uiState 0x6, linksEnabled 0x70, onEvent 0x380, slot
    // 0x1C00. Within a slot the low code means unchanged and the next one means changed, e.g.
    // linksEnabled adds 0x10 when equal and 0x20 when different; a slot the caller already filled
    // is kept as is.
    if (changed and 0x30 == 0) dirty = dirty or (if (composer.changedBoolean(linksEnabled)) 0x20 else 0x10)
    if (changed and 0x180 == 0) dirty = dirty or (if (composer.changedInstance(onEvent)) 0x100 else 0x80)
    if (changed and 0xC00 == 0) dirty = dirty or (if (composer.changedInstance(slot)) 0x800 else 0x400)
    // 0x493 keeps bit 0 and the 'unchanged' bit of each slot; 0x2|0x10|0x80|0x400 = 0x492 = 1170,
    // so the body is skipped only when all four arguments reported unchanged and bit 0 is clear.
    if (composer.shouldExecute(dirty and 0x1, dirty and 0x493 != 1170)) {
        // A missing tab or URL becomes an empty string so it can still key the URL state and the
        // URL-keyed effect.
        val activeUrl = uiState.tab?.url.orEmpty()
        val urlChanged = composer.changed(activeUrl)
        // Stored values are read back in call order, so the remember steps below must keep this
        // order on every pass. The URL state is rebuilt whenever activeUrl changes; the hint flag,
        // counter and scope are built only on first composition.
        var urlValue = composer.rememberedValue()
        val empty = RuntimeConstants.EMPTY
        if (urlChanged || urlValue == empty) {
            urlValue = Effects.mutableStateOf(activeUrl)
            composer.updateRememberedValue(urlValue)
        }
        val hintDismissedForUrl = urlValue as MutableValue
        var hintValue = composer.rememberedValue()
        if (hintValue == empty) {
            hintValue = Effects.mutableStateOf(false)
            composer.updateRememberedValue(hintValue)
        }
        val showHint = hintValue as MutableValue
        var counterValue = composer.rememberedValue()
        if (counterValue == empty) {
            counterValue = MutableIntValue(0)
            composer.updateRememberedValue(counterValue)
        }
        val dismissHintCount = counterValue as MutableIntValue
        var scopeValue = composer.rememberedValue()
        if (scopeValue == empty) {
            // The coroutine scope is created from the composer once and reused, so the
            // pull-refresh state built from it stays stable across passes.
            scopeValue = Effects.createScope(composer)
            composer.updateRememberedValue(scopeValue)
        }
        val pullScope = scopeValue as CoroutineScope
        val scopeChanged = composer.changed(pullScope)
        var pullValue = composer.rememberedValue()
        if (scopeChanged || pullValue == empty) {
            // PullRefreshState is recreated only when the scope differs, so refresh progress
            // survives ordinary recompositions.
            pullValue = PullRefreshState(pullScope)
            composer.updateRememberedValue(pullValue)
        }
        val pullState = pullValue as PullRefreshState
        var derivedValue = composer.rememberedValue()
        if (derivedValue == empty) {
            // Derived from pullState once; its Boolean value later decides, together with
            // holdRefresh, whether the scaffold's refresh is enabled.
            derivedValue = Effects.derivedStateOf(RefreshAction(pullState, 0))
            composer.updateRememberedValue(derivedValue)
        }
        val pullStateRef = derivedValue as ValueState
        var requesterValue = composer.rememberedValue()
        if (requesterValue == empty) {
            // One requester shared by the top and bottom bar contents, so both address the same
            // focus target.
            requesterValue = FocusRequester()
            composer.updateRememberedValue(requesterValue)
        }
        val focusRequester = requesterValue as FocusRequester
        val focusManager = composer.consume(PlatformLocals.focusManager) as FocusManager
        val keyboardController = composer.consume(PlatformLocals.keyboardController) as KeyboardController
        // A missing AccessibilityManager counts as touch exploration being off.
        val accessibilityManager = (composer.consume(LocalContext) as Context).getSystemService(AccessibilityManager::class.java)
        val touchExplorationEnabled = accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled
        val kind = page.kind
        val pendingDialog = page.pendingDialog
        // Any progress kind other than NORMAL counts as the page waiting.
        val webWaiting = kind != ProgressKind.NORMAL
        // Example: with the hint hidden, touch exploration off and kind NORMAL this is false; any
        // one of the three turning true makes it true.
        val holdRefresh = (showHint.value as Boolean) || touchExplorationEnabled || webWaiting
        val imeHidden: Boolean
        // IME insets are read only when links are enabled and the page is not waiting; otherwise
        // the keyboard is treated as not hidden. Each branch opens its own replace group so the
        // two slot layouts stay apart.
        if (linksEnabled && !webWaiting) {
            composer.startReplaceGroup(1984727500)
            val insetsViews = InsetsHolder.views
            val imeInsets = Insets.current(composer).imeInsets
            composer.consume(PlatformLocals.density)
            // A zero bottom inset from the IME is taken as the keyboard being hidden.
            imeHidden = imeInsets.insets().bottom == 0
            composer.end(false)
        } else {
            composer.startReplaceGroup(1397011593)
            composer.end(false)
            imeHidden = false
        }
        // The side effect is rebuilt when either pullState or holdRefresh changes, so it always
        // carries the current flag.
        val effectChanged = composer.changed(pullState) or composer.changedBoolean(holdRefresh)
        var sideEffectValue = composer.rememberedValue()
        if (effectChanged || sideEffectValue == empty) {
            sideEffectValue = RefreshSideEffect(pullState, holdRefresh, 0)
            composer.updateRememberedValue(sideEffectValue)
        }
        Effects.sideEffect(sideEffectValue as Callback0, composer)
        // 32 is 0x20, the changed code in the linksEnabled slot; it forces a new HintEffect
        // capturing the new value and the shared showHint state.
        val linksChanged = dirty and 0x70 == 32
        var hintEffect = composer.rememberedValue()
        if (linksChanged || hintEffect == empty) {
            hintEffect = HintEffect(linksEnabled, showHint, null)
            composer.updateRememberedValue(hintEffect)
        }
        // Keyed on linksEnabled, so the hint effect is tied to that flag's current value.
        Effects.launchedEffect(linksEnabled, hintEffect as Callback2, composer)
        val pullChanged = composer.changed(pullState)
        var urlEffect = composer.rememberedValue()
        if (pullChanged || urlEffect == empty) {
            urlEffect = HomeEffect(pullState, null, 0)
            composer.updateRememberedValue(urlEffect)
        }
        // Keyed on activeUrl, so the pullState effect is tied to the URL currently shown.
        Effects.launchedEffect(activeUrl, urlEffect as Callback2, composer)
        // The error banner takes priority; the toast is shown only when there is no error, so at
        // most one banner appears at a time.
        if (errorMessage != null) {
            composer.startReplaceGroup(1984735784)
            // 256 is 0x100, the changed code in the onEvent slot; the callback is rebuilt when
            // onEvent changed so it never holds an older handler.
            val eventChanged = dirty and 0x380 == 256
            var callback = composer.rememberedValue()
            if (eventChanged || callback == empty) {
                callback = EventCallback(onEvent, 15)
                composer.updateRememberedValue(callback)
            }
            MessageBanner.show(errorMessage, callback as Callback0, composer, 0)
            composer.end(false)
        } else {
            if (toastMessage != null) {
                composer.startReplaceGroup(1984739664)
                val eventChanged = dirty and 0x380 == 256
                var callback = composer.rememberedValue()
                if (eventChanged || callback == empty) {
                    callback = EventCallback(onEvent, 16)
                    composer.updateRememberedValue(callback)
                }
                MessageBanner.show(toastMessage, callback as Callback0, composer, 0)
            } else {
                // The empty replace group keeps the no-banner case balanced with the end call that
                // follows.
                composer.startReplaceGroup(1392363179)
            }
            composer.end(false)
        }
        // The prompt dialog appears whenever a pending dialog exists, regardless of the banners;
        // confirm and dismiss get separate callbacks built from onEvent.
        if (pendingDialog == null) {
            composer.startReplaceGroup(1397511410)
        } else {
            composer.startReplaceGroup(1397511411)
            val eventBits = dirty and 0x380
            val confirmChanged = eventBits == 256
            var confirmValue = composer.rememberedValue()
            if (confirmChanged || confirmValue == empty) {
                confirmValue = EventCallback(onEvent, 17)
                composer.updateRememberedValue(confirmValue)
            }
            val onConfirm = confirmValue as Callback0
            val dismissChanged = eventBits == 256
            var dismissValue = composer.rememberedValue()
            if (dismissChanged || dismissValue == empty) {
                dismissValue = EventCallback(onEvent, 18)
                composer.updateRememberedValue(dismissValue)
            }
            HomeComponents.promptDialog(pendingDialog, onConfirm, dismissValue as Callback0, composer, 0)
        }
        composer.end(false)
        // The notice dialog is held back while links are disabled or any prompt, error or toast is
        // showing, so it never stacks over them.
        if (linksEnabled && pendingDialog == null && errorMessage == null && toastMessage == null) {
            composer.startReplaceGroup(1984756197)
            val notice = uiState.notice
            if (notice == null) {
                composer.startReplaceGroup(1397899964)
                composer.end(false)
            } else {
                composer.startReplaceGroup(1397899965)
                val code = notice.code
                val text = notice.text
                val eventBits = dirty and 0x380
                val effectEventChanged = eventBits == 256
                var noticeEffect = composer.rememberedValue()
                if (effectEventChanged || noticeEffect == empty) {
                    noticeEffect = HomeEffect(onEvent, null, 1)
                    composer.updateRememberedValue(noticeEffect)
                }
                // Keyed on both the notice code and text, so the notice effect is tied to that
                // pair.
                Effects.launchedEffectTwoKeys(code, text, noticeEffect as Callback2, composer)
                val dismissChanged = eventBits == 256
                var dismissValue = composer.rememberedValue()
                if (dismissChanged || dismissValue == empty) {
                    dismissValue = EventCallback(onEvent, 19)
                    composer.updateRememberedValue(dismissValue)
                }
                val onDismiss = dismissValue as Callback0
                // Holders for the confirm button and the notice text are passed with
                // ComposableLambda9 into the alert dialog; the remaining arguments stay at zeros
                // and nulls.
                val confirmButton = LambdaHolders.rememberHolder(1822742447, DialogButtonContent(onEvent, 0), composer)
                val noticeText = LambdaHolders.rememberHolder(-1011817718, TextContent(7, notice), composer)
                Dialogs.alertDialog(onDismiss, confirmButton, null, null, ComposableLambda9, noticeText, null, 0L, 0L, 0L, 0L, 0.0f, null, composer, 1769520, 16284)
                composer.end(false)
            }
        } else {
            composer.startReplaceGroup(1392363179)
        }
        composer.end(false)
        val refreshChanged = composer.changed(pullState)
        var refreshValue = composer.rememberedValue()
        var refreshEnabled: Boolean
        // refreshEnabled starts true on both branches; only the refresh callback is rebuilt, and
        // only when pullState changed.
        if (!refreshChanged && refreshValue != empty) {
            refreshEnabled = true
        } else {
            refreshEnabled = true
            refreshValue = RefreshAction(pullState, 1)
            composer.updateRememberedValue(refreshValue)
        }
        val onRefresh = refreshValue as Callback0
        val refreshing = pullState.isRefreshing()
        // Ends up true only when holdRefresh or the derived pull value is true; example: no hint,
        // no touch exploration, a NORMAL page and a false derived value give false.
        if (!holdRefresh && !(pullStateRef.value as Boolean)) {
            refreshEnabled = false
        }
        val background = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.d_2.c,
            (composer.consume(ColorTheme.defaultTheme) as AppColors).backgroundColor, PaintFactory.rectangle)
        val insetsViews = InsetsHolder.views
        val barInsets = Insets.current(composer).barInsets
        val imeInsets = Insets.current(composer).imeInsets
        // Padding follows the union of bar and IME insets so the content stays clear of both.
        val padded = InsetsModifiers.padding(background, UnionInsets(barInsets, imeInsets))
        val stateChanged = composer.changed(pullState)
        var dragValue = composer.rememberedValue()
        if (stateChanged || dragValue == empty) {
            dragValue = RefreshCallback(9, pullState)
            composer.updateRememberedValue(dragValue)
        }
        // The three holders supply the top bar, bottom bar and page content and close over the
        // state created above. The top bar shares focusRequester, showHint and the URL state, and
        // the page shares pullState and the counter.
        HomeComponents.refreshScaffold(onRefresh, refreshing, refreshEnabled, padded, dragValue as Callback1,
            LambdaHolders.rememberHolder(-45574405, TopBarContent(uiState, focusRequester, hintDismissedForUrl, linksEnabled, focusManager, keyboardController, onEvent, showHint), composer),
            LambdaHolders.rememberHolder(1209207612, BottomBarContent(imeHidden, uiState, activeUrl, onEvent, focusRequester), composer),
            LambdaHolders.rememberHolder(-1830977667, PageContent(activeUrl, slot, pullState, uiState, dismissHintCount, onEvent), composer),
            composer, 14352384)
    } else
        composer.skipToGroupEnd()
    // When a scope is returned, its block re-runs HomeContent alone with the same arguments and
    // the caller's original changed flags.
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = HomeContentRecompose(uiState, linksEnabled, onEvent, slot, changed)
    }
}

/** Obtains the browser view model and shows the home content for the current tab. */
fun BrowserHost(
    shellHandoffAllowed: Boolean,
    linksEnabled: Boolean,
    browserViewModel: BrowserViewModel?,
    composer: Composer,
    changed: Int,
): Unit {
    composer.startRestartGroup(1359577551)
    // The viewModel slot is always marked 0x80 (unchanged), so only the two Booleans can make the
    // body run; 0x93 != 0x92 means skipping needs both Booleans unchanged and bit 0 clear.
    val dirty = changed or (if (composer.changedBoolean(shellHandoffAllowed)) 0x4 else 0x2) or (if (composer.changedBoolean(linksEnabled)) 0x20 else 0x10) or 0x80
    val recomposeModel: BrowserViewModel?
    if (composer.shouldExecute(dirty and 0x1, dirty and 0x93 != 0x92)) {
        composer.startDefaults()
        val dirtyAfterDefaults: Int
        val viewModel: BrowserViewModel?
        if (changed and 0x1 != 0 && !composer.defaultsInvalid()) {
            composer.skipToGroupEnd()
            dirtyAfterDefaults = dirty and 0x380.inv()
            viewModel = browserViewModel
        } else {
            // Without an owner there is nowhere to scope the view model, so composition fails with
            // IllegalStateException.
            val owner = StoreOwners.current(composer)
                ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            val factory = HiltFactories.createFactory(owner, composer)
            // Owners with a default factory supply their own creation extras; others fall back to
            // the empty defaults.
            val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras
            else ExtrasDefaults.empty
            viewModel = ViewModels.viewModel(BrowserViewModel::class, owner, factory, extras, composer) as BrowserViewModel
            // The view model slot bits are cleared once the default is settled.
            dirtyAfterDefaults = dirty and 0x380.inv()
        }
        composer.endDefaults()
        // Later reads go through this collected state, so a new uiState emission causes this
        // function to run again.
        val uiState = FlowStates.collectAsState(viewModel!!.uiState, composer)
        val tab = (uiState.value as BrowserUiState).tab
        // With no tab nothing is drawn: the restart group is closed early and the recompose block
        // is registered so the host can run again later.
        if (tab == null) {
            val earlyScope = composer.endRestartGroup()
            if (earlyScope != null) {
                earlyScope.block = BrowserHostRecompose(shellHandoffAllowed, linksEnabled, viewModel, changed, 0)
                return
            }
            return
        }
        val vmChanged = composer.changedInstance(viewModel)
        var backValue = composer.rememberedValue()
        val empty = RuntimeConstants.EMPTY
        // The back callback is recreated only when the view model instance changes.
        if (vmChanged || backValue == empty) {
            backValue = androidx.lifecycle.n0_2(8, viewModel)
            composer.updateRememberedValue(backValue)
        }
        // Back handling is enabled by shellHandoffAllowed; dirtyAfterDefaults and 0xE forwards
        // that Boolean's change bits.
        Controls.backHandler(shellHandoffAllowed, backValue as Callback0, composer, dirtyAfterDefaults and 0xE)
        // A movable group keyed by tab.id, so content composed inside is associated with that tab
        // id; end(false) below closes it.
        composer.startMovableGroup(883978220, tab.id)
        val value = uiState.value as BrowserUiState
        val eventVmChanged = composer.changedInstance(viewModel)
        var onEventValue = composer.rememberedValue()
        if (eventVmChanged || onEventValue == empty) {
            // Events from the home content reach the view model's onEvent through this bound
            // reference, which is rebuilt only for a new view model instance.
            val reference = BoundFunctionReference(1, viewModel, BrowserViewModel::class.java, "onEvent",
                "onEvent(Lru/misaria/android/feature/home/presentation/browser/BrowserEvent;)V", 0, 4)
            composer.updateRememberedValue(reference)
            onEventValue = reference
        }
        recomposeModel = viewModel
        // HomeContent's linksEnabled parameter receives shellHandoffAllowed, while the host's own
        // linksEnabled reaches only BrowserSlot. The flags shift shellHandoffAllowed's bits left
        // by 3 into HomeContent's 0x70 slot, e.g. 0x4 becomes 0x20, and 0xC00 marks the slot
        // argument as already decided.
        HomeContent(
            uiState = value,
            linksEnabled = shellHandoffAllowed,
            onEvent = onEventValue as Callback1,
            slot = LambdaHolders.rememberHolder(1347883292, BrowserSlot(tab, shellHandoffAllowed, linksEnabled), composer),
            composer = composer,
            changed = dirtyAfterDefaults shl 3 and 0x70 or 0xC00,
        )
        composer.end(false)
    } else {
        composer.skipToGroupEnd()
        // On a skip the passed view model is kept for the recompose block.
        recomposeModel = browserViewModel
    }
    val scope = composer.endRestartGroup() ?: return
    scope.block = BrowserHostRecompose(shellHandoffAllowed, linksEnabled, recomposeModel, changed, 1)
}

/** Full-screen error with icon, title, description and an optional retry button. */
fun ErrorContent(
    title: String,
    errorState: ErrorState?,
    onRetry: Callback0,
    composer: Composer,
    changed: Int,
): Unit {
    composer.startRestartGroup(1459210982)
    // errorState is compared by ordinal with null as -1, so switching between two states or to
    // null marks that slot changed.
    val dirty = changed or (if (composer.changed(title)) 0x4 else 0x2) or
        (if (composer.changedInt(if (errorState == null) -1 else errorState.ordinal)) 0x20 else 0x10) or
        (if (composer.changedInstance(onRetry)) 0x100 else 0x80)
    if (composer.shouldExecute(dirty and 0x1, dirty and 0x93 != 0x92)) {
        val fill = androidx.compose.foundation.layout.d_2.c
        val colors = ColorTheme.defaultTheme
        val rootModifier = androidx.compose.foundation.layout.a_2.k(androidx.compose.foundation.a_2.b(fill,
            (composer.consume(colors) as AppColors).backgroundColor, PaintFactory.rectangle), 24f)
        // Both columns go through the same node steps: start a reusable node, create it when
        // inserting or reuse the existing one, then update the measure policy, composition locals,
        // key hash and modifier.
        val columnPolicy = ColumnPolicies.columnMeasurePolicy(Arrangements.top, Alignments.start, composer, 0)
        val keyHash = composer.compoundKeyHash.hashCode()
        val localMap = composer.currentCompositionLocalMap()
        val materialized = ModifierMaterializer.materialize(rootModifier, composer)
        val nodeFactory = NodeOps.nodeFactory
        // Emits the outer column layout node.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(nodeFactory)
        } else {
            composer.useNode()
        }
        val setMeasurePolicy = NodeOps.setMeasurePolicy
        Effects.updateNode(columnPolicy, setMeasurePolicy, composer)
        val setLocalMap = NodeOps.setLocalMap
        Effects.updateNode(localMap, setLocalMap, composer)
        val setCompositeKeyHash = NodeOps.setCompositeKeyHash
        // The key hash is written only on insertion or when the stored value differs.
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            NodeHelpers.applyKeyHash(keyHash, composer, keyHash, setCompositeKeyHash)
        }
        val setModifier = NodeOps.setModifier
        Effects.updateNode(materialized, setModifier, composer)
        val root = ModifierCompanion.instance
        val innerModifier = androidx.compose.foundation.layout.a_2.m(androidx.compose.foundation.layout.d_2.e(root, 1.0f),
            0.0f, 40f, 1)
        val centered = Alignments.centerHorizontally
        // The inner column spaces its children 16 apart and centres them horizontally.
        val innerPolicy = ColumnPolicies.columnMeasurePolicy(Arrangements.spacedBy(16f), centered, composer, 54)
        val innerKeyHash = composer.compoundKeyHash.hashCode()
        val innerLocalMap = composer.currentCompositionLocalMap()
        val innerMaterialized = ModifierMaterializer.materialize(innerModifier, composer)
        // Emits the inner, centered column layout node.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(nodeFactory)
        } else {
            composer.useNode()
        }
        Effects.updateNode(innerPolicy, setMeasurePolicy, composer)
        Effects.updateNode(innerLocalMap, setLocalMap, composer)
        if (composer.inserting || composer.rememberedValue() != innerKeyHash) {
            NodeHelpers.applyKeyHash(innerKeyHash, composer, innerKeyHash, setCompositeKeyHash)
        }
        Effects.updateNode(innerMaterialized, setModifier, composer)
        // The Offline state gets the offline icon; any other state, including null, shows the
        // generic error icon.
        IconViews.icon(if (errorState == ErrorState.Offline) OfflineIcons.offline() else AppIcons.errorIcon(), null,
            androidx.compose.foundation.layout.d_2.l(root, 48f), (composer.consume(colors) as AppColors).secondaryColor, composer, 432, 0)
        val typography = TypographyTheme.localTypography
        // dirty and 0xE forwards title's change bits to the text call.
        TextViews.text(title, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, (composer.consume(typography) as AppTypography).titleStyle, composer, dirty and 0xE, 0, 131070)
        var body: String?
        if (errorState != null) {
            body = errorState.message
        } else {
            body = null
        }
        if (body == null) {
            body = GroupStrings.stringInGroup(composer, -974267062, R.string.home_browser_error_body, composer, false)
        } else {
            composer.startReplaceGroup(-974267589)
            composer.end(false)
        }
        TextViews.text(body, null, (composer.consume(colors) as AppColors).secondaryColor, 0L, 0L, null, null, 0L, 0, false, 0, 0, (composer.consume(typography) as AppTypography).bodyStyle, composer,
            0, 0, 131066)
        // The retry button is omitted only for a non-null, non-retryable state; a null state still
        // shows it.
        if (errorState != null && !errorState.retryable) {
            composer.startReplaceGroup(-151721720)
        } else {
            composer.startReplaceGroup(-974259769)
            // dirty shl 3 and 0x1C00 moves onRetry's 0x380 slot into the button's fourth-argument
            // slot.
            Controls.primaryButton(Strings.string(R.string.home_browser_retry, composer), null, false, onRetry, composer, dirty shl 3 and 0x1C00, 6)
        }
        composer.end(false)
        // The two end(true) calls close the inner and then the outer layout node, matching the two
        // startReusableNode calls.
        composer.end(true)
        composer.end(true)
    } else
        composer.skipToGroupEnd()
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = ErrorContentRecompose(title, errorState, onRetry, changed, 0)
    }
}
