/*
 * Packs many three-argument lambdas into one class. The kind code chosen at construction picks a
 * branch of invoke, captured holds the one object that branch needs, and the three arguments mean
 * different things per branch. Most branches are composable bodies: they take the Composer in arg1
 * and change flags in arg2, emit text or rows, and skip their group when Compose allows. The
 * others are measure policies (MeasureScope, Measurable, Constraints), unlock and release
 * callbacks, a text-selection handler, a drag-start hook and a step of a navigation route builder.
 */
package app.assistant

import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.TextFieldSize
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp
import androidx.navigation.CollectionNavType
import androidx.navigation.NavType
import androidx.navigation.serialization.ParamType
import androidx.navigation.serialization.RouteBuilder
import app.assistant.chat.ChatSession
import app.assistant.route.ReportError
import app.assistant.route.drawProgress
import app.cashback.model.AuthState
import app.cashback.model.CardStatusAction
import app.cashback.model.CardStatusSheetContent
import app.cashback.model.CashbackOperation
import app.cashback.ui.operationRow
import app.compose.DragStartHandler
import app.core.formatAmount
import app.lambdas.EventLambda
import app.screen.ControllerContent
import app.screen.ScreenController
import app.theme.LocalAppColors
import app.theme.LocalTypography
import assistant.ReportSection
import com.vffin.browsershell.R
import kotlinx.coroutines.sync.MutexImpl
import kotlinx.coroutines.sync.SemaphoreImpl
import kotlinx.serialization.KSerializer
import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min

/**
 * kind and captured must agree: each branch casts captured to its own type, so a mismatch fails
 * with ClassCastException on the first invoke, not at construction.
 */
class ScreenLambda(
    val kind: Int,
    val captured: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Fixes kind 5, so that invoke unlocks the given mutex.
     */
    constructor(mutex: MutexImpl, continuation: MutexImpl.CancellableContinuationWithOwner) : this(5, mutex)

    override fun invoke(
        arg0: Any?,
        arg1: Any?,
        arg2: Any?,
    ): Any? {
        when (kind) {
            0 -> {
                val error = captured as ReportError
                val composer = arg1 as Composer
                val changed = arg2 as Int
                // The first argument to shouldExecute comes from the flags. For example, changed =
                // 16 gives (16 and 0x11) = 16, so it is false and the composer may skip; changed =
                // 0 gives true. Every composable branch below repeats this guard.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    Text(
                        drawProgress(error, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        composer.consume(LocalTypography).body, composer, 0, 0, 131070,
                    )
                } else {
                    // Skipping leaves the previously emitted text in place.
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            1 -> {
                val section = captured as ReportSection
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val title = section.title
                    val text = section.text
                    val status = section.status
                    // The header always starts with the title. Status "ok" or "no_data" appends a
                    // fixed suffix, and any other status appends nothing, so status "error" leaves
                    // just the title.
                    val header = title + when (status) {
                        "ok" -> " · В норме"
                        "no_data" -> " · —"
                        else -> ""
                    }
                    val typography = LocalTypography
                    Text(
                        header, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        composer.consume(typography).title, composer, 0, 0, 131070,
                    )
                    // The detail line is only shown when the section is not fine and has text.
                    if (status != "ok" && !text.isBlank()) {
                        // The two branches use different replace-group keys so Compose can tell
                        // the shown and hidden detail states apart when the condition flips; both
                        // paths close with the same endReplaceGroup.
                        composer.startReplaceGroup(-996954845)
                        Text(
                            text, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            composer.consume(typography).body, composer, 0, 0, 131070,
                        )
                    } else {
                        composer.startReplaceGroup(-846081916)
                    }
                    composer.endReplaceGroup()
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            2 -> {
                val value = captured as (Throwable) -> Unit
                // Forwards the Throwable in arg0 to the captured handler; arg1 and arg2 are not
                // used.
                value(arg0 as Throwable)
                return Unit
            }

            3 -> {
                val chat = captured as ChatSession
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    Text(
                        "Продолжить чат: " + chat.title, null, 0L, 0L, 0L, null, null, 0L, 0, false, 1, 0,
                        composer.consume(LocalTypography).body, composer, 0, 24576, 114686,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            4 -> {
                val size = captured as TextFieldSize
                val scope = arg0 as MeasureScope
                val measurable = arg1 as Measurable
                val constraints = arg2 as Constraints
                // The child is measured with its minimum raised to the field's minSize, each
                // coerced into the incoming range so min never exceeds max. For example, a minSize
                // width of 300 against constraints 0..200 gives minWidth 200.
                val minSize = size.minSize
                val placeable = measurable.measure(
                    constraints.copy(
                        minWidth = minSize.width.coerceIn(constraints.minWidth, constraints.maxWidth),
                        minHeight = minSize.height.coerceIn(constraints.minHeight, constraints.maxHeight),
                    ),
                )
                // Lays out at the child's own size and places it at the start corner;
                // placeRelative mirrors the position in right-to-left layouts.
                return scope.layout(placeable.width, placeable.height) {
                    placeable.placeRelative(0, 0)
                }
            }

            5 -> {
                val mutex = captured as MutexImpl
                // The recorded owner is cleared before unlock is called with a null owner; none of
                // the three invoke arguments are used.
                MutexImpl.ownerUpdater.set(mutex, null)
                mutex.unlock(null)
                return Unit
            }

            6 -> {
                val semaphore = captured as SemaphoreImpl
                // Returns one permit to the captured semaphore; the arguments are not used.
                semaphore.release()
                return Unit
            }

            7 -> {
                val node = captured as CoreTextFieldSemanticsModifierNode
                var start = arg0 as Int
                var end = arg1 as Int
                // arg2 says whether start and end are already offsets in the original text. If
                // not, both are mapped back from the displayed text through offsetMapping before
                // any comparison.
                val relativeToOriginalText = arg2 as Boolean
                if (!relativeToOriginalText) {
                    start = node.offsetMapping.transformedToOriginal(start)
                }
                if (!relativeToOriginalText) {
                    end = node.offsetMapping.transformedToOriginal(end)
                }
                // handled becomes the Boolean result. It stays true only when the field is
                // enabled, the range differs from the current selection and lies within 0..text
                // length.
                var handled = true
                if (node.enabled) {
                    val selection = node.value.selection
                    if (start != selection.start || end != selection.end) {
                        // The bounds check runs on the original text. With a text length of 5, (2,
                        // 5) passes, while (3, 6) and (-1, 2) fail.
                        if (min(start, end) >= 0 && max(start, end) <= node.value.annotatedString.text.length) {
                            // A non-empty range given in displayed offsets enters selection mode.
                            // Any other accepted range (a collapsed cursor or original-text
                            // offsets) hides the floating toolbar and the handles instead.
                            if (!relativeToOriginalText && start != end) {
                                node.manager.enterSelectionMode(true)
                            } else {
                                val manager = node.manager
                                manager.setShowFloatingToolbar(false)
                                manager.setHandleState(HandleState.None)
                            }
                            // The new selection is not written into the node directly; it goes out
                            // through onValueChange with the same text, and whoever holds the
                            // value decides whether to apply it.
                            node.state.onValueChange.invoke(
                                TextFieldValue(node.value.annotatedString, TextRange(start, end), null),
                            )
                        } else {
                            val manager = node.manager
                            manager.setShowFloatingToolbar(false)
                            manager.setHandleState(HandleState.None)
                            // A range out of bounds also hides the toolbar and the handles, and
                            // reports the request as not handled.
                            handled = false
                        }
                    } else {
                        // Requesting the current selection again changes nothing and returns
                        // false.
                        handled = false
                    }
                } else {
                    handled = false
                }
                return handled
            }

            8 -> {
                val state = captured as AuthState
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    Text(
                        stringResource(
                            if (state == AuthState.NEEDS_AUTH) R.string.cashback_sign_in else R.string.cashback_retry,
                            composer,
                        ), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        composer.consume(LocalTypography).title, composer, 0, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            9 -> {
                val content = captured as CardStatusSheetContent
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // The action title is drawn with a null style instead of a typography taken
                    // from LocalTypography, unlike the branches above.
                    Text(
                        content.action.title, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            10 -> {
                val item = captured as CardStatusAction
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    Text(item.title, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            11 -> {
                val operations = captured as ArrayList<*>
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // The list is treated as CashbackOperation items only as they are reached.
                    // Each item becomes one row in list order, an empty list emits nothing, and an
                    // element of any other type fails when its turn comes.
                    for (operation in operations as Iterable<CashbackOperation>) {
                        operationRow(operation, composer, 0)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            12 -> {
                val handler = captured as DragStartHandler
                val slopTriggerChange = arg1 as PointerInputChange
                // Starts the observer at the position of the change that crossed the touch slop
                // (arg1); arg0 and arg2 are not used.
                handler.observer.start(slopTriggerChange.position)
                return Unit
            }

            13 -> {
                val amount = captured as BigDecimal
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    Text(
                        stringResource(R.string.cashback_withdraw_amount, arrayOf(formatAmount(amount)), composer),
                        null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            14 -> {
                val builder = captured as RouteBuilder<*>
                val index = arg0 as Int
                val argName = arg1 as String
                val navType = arg2 as NavType<*>
                // Runs once per route argument. An argument becomes a path segment only when its
                // type is not a collection and the serializer's descriptor marks that element as
                // not optional. Collection types and optional elements become query parameters.
                val paramType = if (navType !is CollectionNavType &&
                    !(builder.serializer as KSerializer<*>).descriptor.isElementOptional(index)
                ) {
                    ParamType.PATH
                } else {
                    ParamType.QUERY
                }
                when (paramType) {
                    ParamType.PATH -> {
                        val pattern = "{" + argName + '}'
                        // Path segments accumulate in call order: arguments id and then name give
                        // "/{id}/{name}".
                        builder.pathArgs = builder.pathArgs + "/" + pattern
                    }
                    // The query value is the same {name} placeholder form used for path segments.
                    ParamType.QUERY -> builder.addQuery(argName, "{" + argName + "}")
                }
                return Unit
            }

            15 -> {
                val items = captured as List<*>
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // Draws the captured items as a product list inset by 16 dp on each side.
                    productList(items, Modifier.padding(horizontal = 16.dp), composer, 48)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            16 -> {
                val minHeight = captured as () -> Dp
                val scope = arg0 as MeasureScope
                val measurable = arg1 as Measurable
                val constraints = arg2 as Constraints
                // minHeight is read at measure time, so a new value applies on the next measure;
                // Dp.Unspecified means no minimum (0 px).
                val height = minHeight.invoke()
                // constrainHeight clamps the minimum into the incoming height range. For example,
                // 48 dp at density 2 gives 96 px, which a range of 0..80 clamps to 80.
                val minHeightPx = constraints.constrainHeight(
                    if (height != Dp.Unspecified) with(scope) { height.roundToPx() } else 0,
                )
                val placeable = measurable.measure(constraints.copy(minHeight = minHeightPx))
                return scope.layout(placeable.width, placeable.height) {
                    placeable.placeRelative(0, 0)
                }
            }

            17 -> {
                val value = captured as TextFieldValue
                val innerTextField = arg0 as (Composer, Int) -> Unit
                val composer = arg1 as Composer
                var changed = arg2 as Int
                // When the caller left the low flag bits for innerTextField at zero, they are
                // filled in here from whether its instance changed, and the result later feeds
                // shouldExecute and innerTextField.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changedInstance(innerTextField)) 4 else 2
                }
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    val compositeKeyHash = composer.currentCompositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalMap
                    val modifier = materializeModifier(composer, Modifier)
                    val factory = ComposeUiNode.Constructor
                    // Emits a layout node by hand with a top-start box measure policy. It creates
                    // or reuses the node depending on whether the composer is inserting, sets the
                    // measure policy, locals, key hash and modifier, emits the children, then
                    // calls endNode; startReusableNode and endNode must stay paired.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is applied only on insert or when it differs from the
                    // remembered value, so an unchanged node is not updated on every
                    // recomposition.
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        composer.updateRememberedValue(compositeKeyHash)
                        composer.apply(compositeKeyHash, setCompositeKeyHash)
                    }
                    Updater(composer).set(modifier, ComposeUiNode.SetModifier)
                    // Hint is drawn under the field while nothing has been typed.
                    if (value.annotatedString.text.length == 0) {
                        composer.startReplaceGroup(-1298332616)
                        val hint = stringResource(R.string.assistant_composer_hint, composer)
                        val style = composer.consume(LocalTypography).hint
                        Text(
                            hint, null, composer.consume(LocalAppColors).textPrimary.copy(alpha = 0.5F), 0L, 0L,
                            null, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 131066,
                        )
                    } else {
                        composer.startReplaceGroup(-1301784218)
                    }
                    composer.endReplaceGroup()
                    // innerTextField is emitted after the hint inside the same node and gets the
                    // masked flags computed above.
                    innerTextField.invoke(composer, changed and 0xe)
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                val controller = captured as ScreenController
                val modifier = arg0 as Modifier
                val composer = arg1 as Composer
                var changed = arg2 as Int
                // As in kind 17, when the caller left the modifier's flags unset they are derived
                // here from composer.changed.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(modifier)) 4 else 2
                }
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    // The EventLambda wrapping the controller is remembered and rebuilt only when
                    // the controller instance changes, so ControllerContent gets the same callback
                    // across recompositions.
                    val invalid = composer.changedInstance(controller)
                    var callback = composer.rememberedValue()
                    if (invalid || callback == Composer.Empty) {
                        callback = EventLambda(2, controller)
                        composer.updateRememberedValue(callback)
                    }
                    // The flags are shifted left by 3 and masked before being passed on; for
                    // example, changed = 4 becomes 32.
                    ControllerContent((changed shl 3) and 0x70, modifier, callback as (Any?) -> Any?, composer)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
