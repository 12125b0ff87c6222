/*
 * Draws one of two UI pieces through a single two-argument function object, and the kind field
 * fixed by the chosen constructor selects which one. The five-argument constructor stores a
 * BrowserUiState, a title string, an event handler and a q1.r_2 value. From these, invoke builds a
 * toolbar-coloured column: up to three optional panels chosen from the state, then
 * Toolbars.BottomToolbar last. The six-argument constructor stores a ListEntry, a modifier and two
 * callbacks, and forwards them unchanged to EntryViews.EntryRow. Each field holds a different type
 * per kind, so every read in invoke casts it back to the type its constructor stored.
 */
package app.browser2

import actions.HandlerAction
import actions.StateEffect
import actions.SuggestionComposable
import addressbar.AddressBarViews
import androidx.compose.foundation.layout.LayoutWeightElement
import banners.NoBanner
import entries.ListEntry
import entryviews.EntryViews
import app.theme.AppColors
import theme.AppTypography
import theme.ThemeLocals
import theme.TypographyLocals
import toolbar.Toolbars
import compose.ui.g3_2
import compose.ui.n4_2
import w.a1_2
import w.x0_2

/**
 * Shared composable lambda. Kind 0 renders the suggestion, cashback and banner
 * panels above the bottom toolbar; kind 1 renders an entry row.
 */
class InitBlock : (Any?, Any?) -> Any? {
    /**
     * Only the constructors assign this. invoke tests it for 0 alone, so any other value takes the
     * entry-row branch.
     */
    val kind: Int
    /**
     * Holds a BrowserUiState when kind is 0 and a ListEntry when kind is 1. The matching branch of
     * invoke casts it back without a check.
     */
    val m: Any?
    val showDetails: Boolean
    /**
     * For kind 0 this is the title string; only whether it is empty is used, as the toolbar's
     * hasTitle flag. For kind 1 it holds the l1.s_2 modifier that is handed to EntryRow.
     */
    val title: Any?
    val onAction: Function<*>
    /**
     * For kind 0 this is the q1.r_2 value wrapped into the toolbar's second callback. For kind 1
     * it is the second row callback.
     */
    val onDismiss: Any?

    constructor(
        entry: ListEntry,
        showDetails: Boolean,
        modifier: l1.s_2,
        onAction: () -> Unit,
        onDismiss: () -> Unit,
        flags: Int,
    ) {
        // The flags parameter is not stored. The modifier is kept in title so that the else branch
        // of invoke can cast it back to l1.s_2.
        kind = 1
        this.m = entry
        this.showDetails = showDetails
        title = modifier
        this.onAction = onAction
        this.onDismiss = onDismiss
    }

    /**
     * p1 must be the z0.r_2 composer for both kinds. Kind 0 also casts p2 to Int, while kind 1
     * never reads p2. Every path ends by returning Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                // These unchecked casts depend on the kind-0 constructor having stored exactly
                // these types. Any other type makes them throw ClassCastException.
                val state = m as BrowserUiState
                val text = title as String
                val handler = onAction as (UiEvent) -> Unit
                val focusRequester = onDismiss as q1.r_2
                val composer = p1 as z0.r_2
                val changed = p2 as Int
                val centerVertically = l1.c_2.k
                // If composer.R returns false for the low bits of changed, nothing below is
                // emitted and the else branch calls composer.U() instead.
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    val colorsLocal = ThemeLocals.LocalColors
                    val background = (composer.j(colorsLocal) as AppColors).toolbarBackground
                    val modifier = l1.p_2.a
                    val shape = s1.d0_2.a
                    // The outer column is painted with toolbarBackground using shape s1.d0_2.a.
                    // The suggestion and cashback panels reuse the same modifier base and shape,
                    // but with panelBackground.
                    val columnModifier = androidx.compose.foundation.a_2.b(modifier, background, shape)
                    val top = w.k_2.c
                    val start = l1.c_2.m
                    val columnPolicy = w.s_2.a(top, start, composer, 0)
                    val keyHash = composer.T.hashCode()
                    val locals = composer.l()
                    val materialized = l1.a_2.c(columnModifier, composer)
                    val nodeFactory = k2.i_2.b
                    // Each nested layout in this method repeats the same setup. It calls e0, then
                    // k(nodeFactory) when composer.S is set or o0 otherwise. It then applies the
                    // policy, the locals, the key hash (only when S is set or composer.O() differs
                    // from it) and the materialized modifier. Each layout is later closed by one
                    // composer.p(true); this outer column closes just before the else branch at
                    // the end.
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
                    // show gates all three optional panels. With show false, only the bottom
                    // toolbar is drawn inside the column.
                    val show = this.showDetails
                    val noBanner = NoBanner
                    val empty = z0.n_2.a
                    // The suggestion row needs show, no cashback text and a banner equal to
                    // NoBanner, so a cashback message or a real banner always suppresses it.
                    // Example: show=true, cashbackText=null, banner=NoBanner, suggestion set gives
                    // a drawn row. The same state with any cashbackText gives no row.
                    if (show && state.cashbackText == null && state.banner == noBanner) {
                        // Every branch from here on opens with its own constant passed to
                        // composer.a0 and is matched by a composer.p(false). Keep these pairs
                        // balanced when adding or removing branches.
                        composer.a0(-679942603)
                        val suggestion = state.suggestion
                        if (suggestion == null) {
                            composer.a0(396615788)
                            composer.p(false)
                        } else {
                            composer.a0(396615789)
                            // The row is full width (d_2.e with 1.0f), on panelBackground with the
                            // shared shape, and the layout.a_2.l wrapper takes arguments 12 and 4.
                            val rowModifier = androidx.compose.foundation.layout.a_2.l(
                                androidx.compose.foundation.a_2.b(
                                    androidx.compose.foundation.layout.d_2.e(modifier, 1.0f),
                                    (composer.j(colorsLocal) as AppColors).panelBackground, shape
                                ), 12, 4
                            )
                            val rowPolicy = x0_2.a(w.k_2.a, centerVertically, composer, 48)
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
                            // The open callback is rebuilt only when composer.f(handler) reports a
                            // change or composer.O() yields the z0.n_2.a sentinel. Otherwise the
                            // stored HandlerAction is reused, and every callback below follows
                            // this pattern. HandlerAction pairs handler with a distinct integer
                            // per button: 9 for the suggestion body, 20 for its close button, and
                            // 21 to 25, 10 and 14 further down.
                            val openChanged = composer.f(handler)
                            var onOpen = composer.O()
                            if (openChanged || onOpen === empty) {
                                onOpen = HandlerAction(handler, 9)
                                composer.l0(onOpen)
                            }
                            val open = onOpen as () -> Unit
                            if (!(1.0f > 0.0)) {
                                x.a_2.a("invalid weight; must be greater than zero")
                            }
                            // The suggestion body gets LayoutWeightElement(1.0f, true), so it
                            // fills the row width left over by the close button. Its content is
                            // SuggestionComposable(3, suggestion), and open is its first argument.
                            g3_2.g(
                                open, LayoutWeightElement(1.0f, true), false, null, null, null,
                                h1.e_2.d(-2096478, SuggestionComposable(3, suggestion), composer), composer, 805306368, 508
                            )
                            val closeChanged = composer.f(handler)
                            var onClose = composer.O()
                            if (closeChanged || onClose === empty) {
                                onClose = HandlerAction(handler, 20)
                                composer.l0(onClose)
                            }
                            // The close button follows the suggestion in the same row. It uses
                            // dismissSuggestionIcon and the code-20 action.
                            g3_2.d(
                                onClose as () -> Unit, null, false, null, null,
                                BrowserComposables.dismissSuggestionIcon, composer, 1572864, 62
                            )
                            // This p(true) closes the suggestion row. The two p(false) calls then
                            // match a0(396615789) and a0(-679942603).
                            composer.p(true)
                            composer.p(false)
                        }
                        composer.p(false)
                    } else {
                        composer.a0(387091504)
                        composer.p(false)
                    }
                    // The cashback card depends only on show and a non-null cashbackText. A banner
                    // or suggestion does not hide it, and it is the panel that suppresses both of
                    // them.
                    if (show) {
                        composer.a0(-679912419)
                        val message = state.cashbackText
                        if (message == null) {
                            composer.a0(397551492)
                            composer.p(false)
                        } else {
                            composer.a0(397551493)
                            // A StateEffect capturing state and handler is passed to z0.b_2.i
                            // together with cashbackKey. The instance is rebuilt when either state
                            // or handler reports a change.
                            val effectKey = state.cashbackKey
                            val effectChanged = composer.f(state) or composer.f(handler)
                            var effect = composer.O()
                            if (effectChanged || effect === empty) {
                                effect = StateEffect(state, handler, null, 4)
                                composer.l0(effect)
                            }
                            z0.b_2.i(effectKey, effect as Function2<*, *, *>, composer)
                            // The card is a column with the same top/start policy as the outer
                            // one, on panelBackground. It holds a header row followed by the
                            // message text.
                            val cardModifier = androidx.compose.foundation.layout.a_2.k(
                                androidx.compose.foundation.a_2.b(
                                    androidx.compose.foundation.layout.d_2.e(modifier, 1.0f),
                                    (composer.j(colorsLocal) as AppColors).panelBackground, shape
                                ), 12
                            )
                            val cardPolicy = w.s_2.a(top, start, composer, 0)
                            val cardKeyHash = composer.T.hashCode()
                            val cardLocals = composer.l()
                            val cardMaterialized = l1.a_2.c(cardModifier, composer)
                            composer.e0()
                            if (composer.S) {
                                composer.k(nodeFactory)
                            } else {
                                composer.o0()
                            }
                            z0.b_2.B(cardPolicy, setPolicy, composer)
                            z0.b_2.B(cardLocals, setLocals, composer)
                            if (composer.S || composer.O() != cardKeyHash) {
                                a0.s_2.u(cardKeyHash, composer, cardKeyHash, setHash)
                            }
                            z0.b_2.B(cardMaterialized, setModifier, composer)
                            val headerModifier = androidx.compose.foundation.layout.d_2.e(modifier, 1.0f)
                            // The header row uses arrangement w.k_2.e and the vertical alignment
                            // l1.c_2.k. Its children are the fixed headline text and the close
                            // button.
                            val headerPolicy = x0_2.a(w.k_2.e, centerVertically, composer, 54)
                            val headerKeyHash = composer.T.hashCode()
                            val headerLocals = composer.l()
                            val headerMaterialized = l1.a_2.c(headerModifier, composer)
                            composer.e0()
                            if (composer.S) {
                                composer.k(nodeFactory)
                            } else {
                                composer.o0()
                            }
                            z0.b_2.B(headerPolicy, setPolicy, composer)
                            z0.b_2.B(headerLocals, setLocals, composer)
                            if (composer.S || composer.O() != headerKeyHash) {
                                a0.s_2.u(headerKeyHash, composer, headerKeyHash, setHash)
                            }
                            z0.b_2.B(headerMaterialized, setModifier, composer)
                            val typographyLocal = TypographyLocals.LocalTypography
                            // The headline is a fixed literal in the theme's headline style. Only
                            // the body text further down shows cashbackText.
                            n4_2.b(
                                "\u041a\u044d\u0448\u0431\u044d\u043a \u0431\u043b\u0438\u0437\u043a\u043e! \ud83c\udf89",
                                null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                                (composer.j(typographyLocal) as AppTypography).headline, composer, 6, 0, 131070
                            )
                            // Dismissing the cashback card triggers the code-21 HandlerAction,
                            // shown with dismissCashbackIcon.
                            val closeChanged = composer.f(handler)
                            var onClose = composer.O()
                            if (closeChanged || onClose === empty) {
                                onClose = HandlerAction(handler, 21)
                                composer.l0(onClose)
                            }
                            g3_2.d(
                                onClose as () -> Unit, null, false, null, null,
                                BrowserComposables.dismissCashbackIcon, composer, 1572864, 62
                            )
                            // This closes the header row, so the message body is added to the card
                            // column below it. The p(true) after it closes the card itself.
                            composer.p(true)
                            n4_2.b(
                                message, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                                (composer.j(typographyLocal) as AppTypography).body, composer, 0, 0, 131070
                            )
                            composer.p(true)
                            composer.p(false)
                        }
                    } else {
                        composer.a0(387091504)
                    }
                    // This single p(false) closes whichever branch ran above: a0(-679912419) when
                    // show is true, or a0(387091504) when it is false.
                    composer.p(false)
                    if (show) {
                        val message = state.cashbackText
                        val banner = state.banner
                        val action = state.bannerAction
                        // The banner row needs no cashback text and either a real banner, or a
                        // banner action with no suggestion. Example: banner=NoBanner, bannerAction
                        // set, suggestion=null gives a row with only the action button. The same
                        // state with a suggestion gives no row, because the suggestion row is
                        // drawn instead.
                        if (message == null && (banner != noBanner || action != null && state.suggestion == null)) {
                            composer.a0(398757362)
                            val rowModifier = androidx.compose.foundation.layout.d_2.e(modifier, 1.0f)
                            val rowPolicy = x0_2.a(w.k_2.a, centerVertically, composer, 48)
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
                            // cashbackText is already null here, so this only checks for a real
                            // banner. Without one, a1_2.a() goes to w.e_2.b in place of the card,
                            // ahead of the action button.
                            if (state.cashbackText == null && banner != noBanner) {
                                composer.a0(1430193496)
                                val weighted = a1_2.a()
                                val bannerChanged = composer.f(handler)
                                var onBanner = composer.O()
                                if (bannerChanged || onBanner === empty) {
                                    onBanner = HandlerAction(handler, 22)
                                    composer.l0(onBanner)
                                }
                                // Banner taps use the code-22 action, and the card takes the
                                // a1_2.a() modifier.
                                AddressBarViews.BannerCard(banner, weighted, onBanner as () -> Unit, composer, 0)
                                composer.p(false)
                            } else {
                                composer.a0(46140484)
                                w.e_2.b(a1_2.a(), composer)
                                composer.p(false)
                            }
                            // The action button, labelled by actionButtonLabel, sends code 23. It
                            // is drawn whether or not a banner card sits beside it.
                            if (action != null) {
                                composer.a0(1430442705)
                                val actionChanged = composer.f(handler)
                                var onBannerAction = composer.O()
                                if (actionChanged || onBannerAction === empty) {
                                    onBannerAction = HandlerAction(handler, 23)
                                    composer.l0(onBannerAction)
                                }
                                g3_2.g(
                                    onBannerAction as () -> Unit, null, false, null, null, null,
                                    BrowserComposables.actionButtonLabel, composer, 805306368, 510
                                )
                            } else {
                                composer.a0(1418334105)
                            }
                            composer.p(false)
                            composer.p(true)
                        } else {
                            composer.a0(387091504)
                        }
                    } else {
                        composer.a0(387091504)
                    }
                    composer.p(false)
                    // The toolbar is always built whenever the panel is not skipped. hasTitle is
                    // true for any non-empty title; for example, "" gives false and "a" gives
                    // true.
                    val tabCount = state.tabCount
                    val hasTitle = text.length > 0
                    val firstChanged = composer.f(handler)
                    var firstAction = composer.O()
                    if (firstChanged || firstAction === empty) {
                        firstAction = HandlerAction(handler, 24)
                        composer.l0(firstAction)
                    }
                    val first = firstAction as () -> Unit
                    var focusAction = composer.O()
                    if (focusAction === empty) {
                        // Unlike the other callbacks, this one is created only when composer.O()
                        // yields the sentinel. It wraps focusRequester through
                        // androidx.lifecycle.n0_2 with 7.
                        focusAction = androidx.lifecycle.n0_2(7, focusRequester)
                        composer.l0(focusAction)
                    }
                    val requestFocus = focusAction as () -> Unit
                    val thirdChanged = composer.f(handler)
                    var thirdAction = composer.O()
                    if (thirdChanged || thirdAction === empty) {
                        thirdAction = HandlerAction(handler, 25)
                        composer.l0(thirdAction)
                    }
                    val third = thirdAction as () -> Unit
                    val fourthChanged = composer.f(handler)
                    var fourthAction = composer.O()
                    if (fourthChanged || fourthAction === empty) {
                        fourthAction = HandlerAction(handler, 10)
                        composer.l0(fourthAction)
                    }
                    val fourth = fourthAction as () -> Unit
                    val fifthChanged = composer.f(handler)
                    var fifthAction = composer.O()
                    if (fifthChanged || fifthAction === empty) {
                        fifthAction = HandlerAction(handler, 14)
                        composer.l0(fifthAction)
                    }
                    // BottomToolbar receives its callbacks in this order: code 24, the focus
                    // callback, code 25, code 10 and code 14.
                    Toolbars.BottomToolbar(
                        tabCount, hasTitle, null, first, requestFocus, third, fourth,
                        fifthAction as () -> Unit, composer, 24576
                    )
                    composer.p(true)
                } else {
                    composer.U()
                }
            }
            else -> {
                // For kind 1, p2 is not read. The last EntryRow argument comes from z0.b_2.E(385)
                // instead.
                val entry = m as ListEntry
                val modifier = title as l1.s_2
                val first = onAction as () -> Unit
                val second = onDismiss as () -> Unit
                val composer = p1 as z0.r_2
                val changedFlags = z0.b_2.E(385)
                EntryViews.EntryRow(entry, this.showDetails, modifier, first, second, composer, changedFlags)
            }
        }
        return Unit
    }

    constructor(
        showDetails: Boolean,
        m: BrowserUiState,
        title: String,
        onAction: (UiEvent) -> Unit,
        onDismiss: q1.r_2,
    ) {
        kind = 0
        this.showDetails = showDetails
        this.m = m
        this.title = title
        this.onAction = onAction
        this.onDismiss = onDismiss
    }
}
