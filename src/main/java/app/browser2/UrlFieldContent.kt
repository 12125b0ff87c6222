/*
 * Lays out the address bar from three holders: url for the field text, visible for the tooltip
 * flag, and the page state for loading and error. invoke casts p1 to the z0.r_2 composer and p2 to
 * Int, and skips everything via composer.U() if composer.R declines. url feeds the text and secure
 * flag and is captured by UrlChangeHandler and SubmitAction, while visible goes to
 * FocusChangeHandler. Each callback is rebuilt only when one of its own inputs reports a change,
 * so the field keeps stable handlers across passes.
 */
package app.browser2

import actions.HandlerAction
import actions.StateComposable
import addressbar.AddressBarViews
import androidx.compose.foundation.layout.LayoutWeightElement
import handlers.SubmitAction
import app.chat.g2_2
import app.theme.AppColors
import theme.ThemeLocals
import compose.ui.b3_2
import compose.ui.g3_2
import w.x0_2
import z0.y0_2

/**
 * Address bar column: a row with the URL field and an icon button, followed by a
 * progress bar while the page is loading.
 */
class UrlFieldContent(
    val m: BrowserUiState,
    val focusRequester: q1.r_2,
    val url: y0_2,
    val loading: Boolean,
    val focus: q1.i_2,
    val keyboard: g2_2,
    val onEvent: (UiEvent) -> Unit,
    val visible: y0_2,
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as z0.r_2
        val changed = p2 as Int
        if (composer.R(changed and 1, (changed and 3) != 2)) {
            val background = (composer.j(ThemeLocals.LocalColors) as AppColors).toolbarBackground
            val shape = s1.d0_2.a
            val modifier = l1.p_2.a
            val columnModifier = androidx.compose.foundation.a_2.b(modifier, background, shape)
            // The column uses policy w.s_2.a(w.k_2.c, l1.c_2.m). It is closed by the final p(true)
            // after the optional progress bar.
            val columnPolicy = w.s_2.a(w.k_2.c, l1.c_2.m, composer, 0)
            val keyHash = composer.T.hashCode()
            val locals = composer.l()
            val materialized = l1.a_2.c(columnModifier, composer)
            val nodeFactory = k2.i_2.b
            composer.e0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.o0()
            }
            val setPolicy = k2.i_2.e
            z0.b_2.B(columnPolicy, setPolicy, composer)
            val setLocals = k2.i_2.d
            z0.b_2.B(locals, setLocals, composer)
            val setHash = k2.i_2.f
            if (composer.S || composer.O() != keyHash) {
                a0.s_2.u(keyHash, composer, keyHash, setHash)
            }
            val setModifier = k2.i_2.c
            z0.b_2.B(materialized, setModifier, composer)
            val rowModifier = androidx.compose.foundation.layout.a_2.l(
                androidx.compose.foundation.layout.d_2.e(modifier, 1.0f),
                14, 9
            )
            val centerVertically = l1.c_2.k
            // The row spaces its children with w.k_2.g(8) and aligns them with l1.c_2.k. It is
            // closed by the p(true) that follows the icon button.
            val rowPolicy = x0_2.a(w.k_2.g(8), centerVertically, composer, 54)
            val rowKeyHash = composer.T.hashCode()
            val rowLocals = composer.l()
            val rowMaterialized = l1.a_2.c(rowModifier, composer)
            composer.e0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.o0()
            }
            z0.b_2.B(rowPolicy, setPolicy, composer)
            z0.b_2.B(rowLocals, setLocals, composer)
            if (composer.S || composer.O() != rowKeyHash) {
                a0.s_2.u(rowKeyHash, composer, rowKeyHash, setHash)
            }
            z0.b_2.B(rowMaterialized, setModifier, composer)
            val urlText = url.value as String
            val state = this.m
            val page = state.page
            val isLoading = page.isLoading()
            val secure = (url.value as String).startsWith("https://") && page.error == null
            // visible.value must be a Boolean and url.value a String, otherwise these casts throw.
            val tooltipVisible = visible.value as Boolean
            if (!(1.0f > 0.0)) {
                x.a_2.a("invalid weight; must be greater than zero")
            }
            val weight = LayoutWeightElement(1.0f, true)
            val urlChanged = composer.f(url)
            var onValueChange = composer.O()
            val empty = z0.n_2.a
            if (urlChanged || onValueChange === empty) {
                onValueChange = UrlChangeHandler(url, 0)
                composer.l0(onValueChange)
            }
            val valueChange = onValueChange as (String) -> Unit
            val isLoadingFlag = this.loading
            // The loading flag is checked with composer.g rather than f. A changed value rebuilds
            // FocusChangeHandler, which also captures visible.
            val loadingChanged = composer.g(isLoadingFlag)
            var onFocusChanged = composer.O()
            if (loadingChanged || onFocusChanged === empty) {
                onFocusChanged = FocusChangeHandler(isLoadingFlag, visible, 0)
                composer.l0(onFocusChanged)
            }
            val focusChange = onFocusChanged as (Boolean) -> Unit
            val focusManager = this.focus
            val focusChanged = composer.h(focusManager)
            val keyboardController = keyboard
            val submitDepsChanged = focusChanged or composer.f(keyboardController)
            val handler = this.onEvent
            // SubmitAction depends on four inputs: the focus manager (checked with h), the
            // keyboard, handler and url. A change in any of them rebuilds it.
            val submitChanged = submitDepsChanged or composer.f(handler) or composer.f(url)
            var onSubmit = composer.O()
            if (submitChanged || onSubmit === empty) {
                onSubmit = SubmitAction(focusManager, keyboardController, handler, url, 1)
                composer.l0(onSubmit)
            }
            val submit = onSubmit as () -> Unit
            val handlerChanged = composer.f(handler)
            var firstAction = composer.O()
            if (handlerChanged || firstAction === empty) {
                // Codes 12 and 13 are the two HandlerAction callbacks passed last to AddressField.
                firstAction = HandlerAction(handler, 12)
                composer.l0(firstAction)
            }
            val first = firstAction as () -> Unit
            val handlerChangedAgain = composer.f(handler)
            var secondAction = composer.O()
            if (handlerChangedAgain || secondAction === empty) {
                secondAction = HandlerAction(handler, 13)
                composer.l0(secondAction)
            }
            val second = secondAction as () -> Unit
            AddressBarViews.AddressField(
                urlText, isLoading, secure, tooltipVisible, this.focusRequester, weight,
                valueChange, focusChange, submit, first, second, composer, 24576
            )
            // The trailing button's action is rebuilt when the focus manager or handler changes.
            // Its size uses d_2.l(modifier, 48), and its content is StateComposable(6, state).
            val clearChanged = composer.h(focusManager) or composer.f(handler)
            var onClear = composer.O()
            if (clearChanged || onClear === empty) {
                onClear = ClearFocusHandler(focusManager, handler, 0)
                composer.l0(onClear)
            }
            g3_2.d(
                onClear as () -> Unit, androidx.compose.foundation.layout.d_2.l(modifier, 48), false, null, null,
                h1.e_2.d(-554616973, StateComposable(6, state), composer), composer, 1572912, 60
            )
            composer.p(true)
            // page.isLoading() is read again here rather than reused from isLoading. The bar's
            // value comes from n0_2(6, state), rebuilt when state changes, and its modifier is
            // full width with d_2.g argument 2.
            if (page.isLoading()) {
                composer.a0(-1712368524)
                val stateChanged = composer.f(state)
                var progress = composer.O()
                if (stateChanged || progress === empty) {
                    progress = androidx.lifecycle.n0_2(6, state)
                    composer.l0(progress)
                }
                b3_2.b(
                    progress as () -> Any?,
                    androidx.compose.foundation.layout.d_2.g(androidx.compose.foundation.layout.d_2.e(modifier, 1.0f), 2),
                    0L, 0L, 0, 0.0f, null, composer, 48, 124
                )
            } else {
                composer.a0(-1721391663)
            }
            composer.p(false)
            composer.p(true)
        } else {
            composer.U()
        }
        return Unit
    }
}
