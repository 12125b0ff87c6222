/*
 * Renders the page area inside Toolbars.insetsPadding applied to the fill element, with children
 * stacked under the box policy w.o_2.d(l1.c_2.a, false). invoke expects the z0.r_2 composer as p1
 * and an Int as p2. If composer.R rejects those bits, it calls composer.U() and emits nothing. The
 * icon content gets the scroll state's h() value, and the error banner's retry action captures
 * both onClick and the scroll state.
 */
package app.browser2

import app.lambdas.g1_2
import androidx.compose.foundation.layout.FillElement
import style.ContentStyle
import toolbar.Toolbars
import z0.d1_2

/**
 * Full-size box that shows [icon] content while [text] is non-empty and an
 * error banner while the page reports an error.
 */
class SearchBarContent(
    val text: String,
    val icon: h1.d_2,
    val style: ContentStyle,
    val state: BrowserUiState,
    val scrollState: d1_2,
    val onClick: (Any?) -> Any?,
) : (Any?, Any?) -> Any? {

    /**
     * The children are emitted in order, so when both exist, the error banner comes after the icon
     * content in the box.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as z0.r_2
        val changed = p2 as Int
        if (composer.R(changed and 1, (changed and 3) != 2)) {
            val fill: FillElement = androidx.compose.foundation.layout.d_2.c
            val boxModifier = Toolbars.insetsPadding(fill)
            val boxPolicy = w.o_2.d(l1.c_2.a, false)
            val keyHash = composer.T.hashCode()
            val locals = composer.l()
            val materialized = l1.a_2.c(boxModifier, composer)
            val nodeFactory = k2.i_2.b
            composer.e0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.o0()
            }
            z0.b_2.B(boxPolicy, k2.i_2.e, composer)
            z0.b_2.B(locals, k2.i_2.d, composer)
            val setHash = k2.i_2.f
            if (composer.S || composer.O() != keyHash) {
                a0.s_2.u(keyHash, composer, keyHash, setHash)
            }
            z0.b_2.B(materialized, k2.i_2.c, composer)
            val length = text.length
            val scroll = this.scrollState
            if (length > 0) {
                composer.a0(-202339085)
                val value = scroll.h()
                val flags = 384
                // The same fill element sizes the icon content, and style is passed through
                // unchanged.
                this.icon.e(value, style, fill, composer, flags)
            } else {
                composer.a0(-1990586657)
            }
            composer.p(false)
            val current = state
            val error = current.page.error
            if (error == null) {
                composer.a0(-1977451307)
            } else {
                composer.a0(-1977451306)
                val errorType = current.page.errorType
                val click = onClick
                val clickChanged = composer.f(click)
                var onRetry = composer.O()
                // The retry action g1_2(5, click, scroll) is rebuilt only when onClick changes or
                // composer.O() yields the sentinel.
                if (clickChanged || onRetry === z0.n_2.a) {
                    onRetry = g1_2(5, click, scroll)
                    composer.l0(onRetry)
                }
                BrowserComposables.ErrorBanner(error, errorType, onRetry as () -> Unit, composer, 0)
            }
            composer.p(false)
            // This p(true) closes the box opened after e0.
            composer.p(true)
        } else {
            composer.U()
        }
        return Unit
    }
}
