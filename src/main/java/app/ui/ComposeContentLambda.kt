/*
 * Runs one of thirteen bodies through a single Function3, picked by kind. Kind 0 picks one of two
 * bounds from a fling velocity and the pager position. Kind 2 puts a typeface span over a range of
 * a Spannable. Kind 6 passes pointer changes into a drag node, and kind 7 adds a navigation
 * argument to a route being built. The other kinds emit composable UI for the resend and submit
 * labels, the bookmarks rows, the assistant sessions, chats and product cards, and the comparison
 * input. Each body casts the captured state and arg to its own types; the UI bodies read p2 as the
 * composer and p3 as an int of change bits.
 */
package app.ui

import app.lambdas.n1_2
import android.graphics.Typeface
import android.text.Spannable
import app.assistant3.AssistantUiState
import app.data.query.CodeUiState
import app.auth.email.EmailUiState
import app.assistant4.AssistantBlocksKt
import app.bookmarks.BookmarksContentLambda
import app.bookmarks.BookmarksLambda
import app.bookmarks.BookmarksUiState
import app.callbacks.BoundArgumentLambda
import app.callbacks.ForwardingLambda
import app.assistant.ui.ChatsScreenKt
import app.browser.data.IconLibrary
import app.products.ProductCardSingletons
import app.sync3.ProductComparisonUiState
import app.theme.AppColors
import app.theme.AppTypography
import app.theme.TextStyleFactory
import app.theme.TextStyles
import assistant.AssistantProduct
import assistant.AssistantSession
import assistant.Chat
import com.vffin.browsershell.R
import java.net.URI
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min
import compose.ui.b1_2
import compose.ui.b3_2
import compose.ui.g3_2
import compose.ui.n4_2
import w.x0_2

// Several three-argument lambdas share this class; `kind` selects which body runs.
class ComposeContentLambda(
    @JvmField val kind: Int,
    @JvmField val state: Any?,
    @JvmField val arg: Any?,
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Every cast here is unchecked, so a kind built with the wrong state or arg types fails with
     * ClassCastException when invoked, not when the instance is constructed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Kinds 0 to 11 each have their own branch. Any other value, negatives included, falls
        // into the last branch, which renders the product comparison input.
        when (kind) {
            0 -> {
                val pagerState = state as b0.h0_2
                val layoutDirection = arg as h3.m_2
                val velocity = p1 as Float
                var lowerBound = p2 as Float
                val upperBound = p3 as Float
                var isForward = t.d_2.k(pagerState, velocity)
                // isForward is flipped only when the orientation is not Vertical and the layout
                // direction is not Ltr, so a horizontal right-to-left pager reverses the sense of
                // forward.
                if (pagerState.l().e != s.z0_2.Vertical && layoutDirection != h3.m_2.Ltr) {
                    isForward = !isForward
                }
                val pageSize = pagerState.l().b
                // A zero page size would divide by zero, so pageOffset falls back to 0. Otherwise
                // it is t.d_2.d(pagerState) measured in pages: for example, 150 over a page size
                // of 100 gives 1.5.
                val pageOffset = if (pageSize == 0) 0.0f else t.d_2.d(pagerState) / pageSize
                // toInt truncates toward zero, so only the signed fractional part is kept: 1.5
                // gives 0.5 and -1.3 gives about -0.3.
                val offsetRemainder = pageOffset - pageOffset.toInt()
                val density = pagerState.q_3
                // 0: velocity below the threshold, 1: positive velocity, 2: negative velocity
                var flingDirection = 0
                // Because the less-than test is negated, a speed exactly equal to the threshold
                // counts as a fling. A NaN velocity also fails the comparison, and since NaN > 0
                // is false it lands in direction 2.
                if (!(abs(velocity) < density.w(t.m_2.a))) {
                    flingDirection = if (velocity > 0.0f) 1 else 2
                }
                if (flingDirection == 0) {
                    // With no fling, the position decides. Past half a page, isForward decides.
                    // Otherwise, once abs(pageOffset) reaches min(threshold, n()/2)/n(), the
                    // inverse of isForward decides. Failing both, the bound with the smaller
                    // magnitude wins, and a tie goes to upperBound. Example: bounds -30 and 70
                    // keep -30.
                    if (if (abs(offsetRemainder) > 0.5f) isForward
                        else if (abs(pageOffset) >= abs(min(pagerState.q_3.w(b0.l0_2.a), pagerState.n() / 2.0f) / pagerState.n())) !isForward
                        else !(abs(lowerBound) < abs(upperBound))
                    ) {
                        lowerBound = upperBound
                    }
                } else if (flingDirection != 1) {
                    if (flingDirection != 2) {
                        lowerBound = 0.0f
                    }
                } else {
                    lowerBound = upperBound
                }
                return lowerBound
            }
            1 -> {
                val codeState = state as CodeUiState
                val now = arg as z0.e1_2
                val composer = p2 as z0.r_2
                val changed = p3 as Int
                // changed's low bit and its 0x11 mask are passed to composer.R. When that returns
                // false, the branch only calls composer.U() and emits no text. The same guard
                // opens every UI branch below.
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    val uiText: String
                    // The countdown is shown only while now.h() is strictly before resendAt. At
                    // resendAt or later, the plain resend label is shown instead.
                    if (now.h() < codeState.resendAt) {
                        composer.a0(-52883266)
                        // Adding 999 before dividing by 1000 rounds the milliseconds left up to
                        // whole seconds, so 1 ms left still shows as one second. coerceAtLeast
                        // keeps the result at zero or above.
                        val seconds = ((codeState.resendAt - now.h() + 999) / 1000).toInt().coerceAtLeast(0)
                        // Example: 125000 ms left gives (125000 + 999) / 1000 = 125 seconds, which
                        // formats as 02:05. %02d pads but does not cap, so 6000 seconds shows
                        // 100:00. Locale.ROOT keeps the digits ASCII whatever the device locale.
                        uiText = q8.b_2.J(
                            R.string.auth_code_resend_in,
                            arrayOf<Any>(
                                String.format(
                                    Locale.ROOT,
                                    "%02d:%02d",
                                    seconds / 60,
                                    seconds % 60
                                )
                            ),
                            composer
                        )
                        composer.p(false)
                    } else {
                        uiText = o.g0_2.p(composer, -52722004, R.string.auth_code_resend, composer, false)
                    }
                    // Both paths reach this same call, which differs only in uiText. The style is
                    // buttonLabel from the AppTypography read through TextStyleFactory.textCache.
                    n4_2.b(
                        uiText, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.j(TextStyleFactory.textCache) as AppTypography).buttonLabel, composer, 0, 0, 131070
                    )
                } else {
                    composer.U()
                }
                return Unit
            }
            2 -> {
                val spannable = state as Spannable
                val resolver = arg as cg.c_2
                val spanStyle = p1 as v2.f0_2
                val start = p2 as Int
                val end = p3 as Int
                // If the span leaves an attribute unset, the weight falls back to z2.s_2.e, the
                // style to 0 and the synthesis value to 65535. fontFamily is passed through as is,
                // even when null.
                val fontFamily = spanStyle.f
                val fontWeight = spanStyle.c ?: z2.s_2.e
                val fontStyle = spanStyle.d?.a ?: 0
                val fontSynthesis = spanStyle.e?.a ?: 65535
                val intrinsics = resolver.b as d3.c_2
                // The font lookup goes through the resolver stored in intrinsics.e. If the result
                // is a z2.d0_2, its a field is used directly as the Typeface.
                val requestTypeface = (intrinsics.e as z2.j_2).b(
                    fontFamily,
                    fontWeight,
                    fontStyle,
                    fontSynthesis
                )
                val typeface: Typeface
                // Any other result is wrapped, together with the current intrinsics.j, in an n1_2
                // that replaces intrinsics.j, and the Typeface is then read from that holder's b.
                // Each such call therefore links onto the previous holder.
                if (requestTypeface !is z2.d0_2) {
                    val holder = n1_2(requestTypeface, intrinsics.j)
                    intrinsics.j = holder
                    typeface = holder.b as Typeface
                } else {
                    typeface = requestTypeface.a as Typeface
                }
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted exactly at start or end outside the
                // span. Both offsets come straight from p2 and p3 and are not checked here.
                spannable.setSpan(y2.b_2(1, typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                return Unit
            }
            3 -> {
                val emailState = state as EmailUiState
                val now = arg as z0.e1_2
                val composer = p2 as z0.r_2
                val changed = p3 as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    val isSent = emailState.isSent
                    val resendAt = emailState.resendAt
                    val uiText: String
                    // isSent comes first. Once the email is sent, the enter-code prompt is shown
                    // even if resendAt is still in the future, so the countdown and submit labels
                    // appear only before sending.
                    if (isSent) {
                        uiText = o.g0_2.p(composer, 1674666186, R.string.auth_email_enter_code, composer, false)
                    } else if (now.h() < resendAt) {
                        composer.a0(1674669331)
                        // Same round-up-to-seconds arithmetic as the code resend branch: 1500 ms
                        // left shows 00:02.
                        val seconds = ((resendAt - now.h() + 999) / 1000).toInt().coerceAtLeast(0)
                        uiText = q8.b_2.J(
                            R.string.auth_code_resend_in,
                            arrayOf<Any>(
                                String.format(
                                    Locale.ROOT,
                                    "%02d:%02d",
                                    seconds / 60,
                                    seconds % 60
                                )
                            ),
                            composer
                        )
                        composer.p(false)
                    } else {
                        uiText = o.g0_2.p(composer, 1674673766, R.string.auth_email_submit, composer, false)
                    }
                    n4_2.b(
                        uiText, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.j(TextStyleFactory.textCache) as AppTypography).buttonLabel, composer, 0, 0, 131070
                    )
                } else {
                    composer.U()
                }
                return Unit
            }
            4 -> {
                val onAddCurrent = state as Function1<Any?, Unit>
                val bookmarksState = arg as BookmarksUiState
                val composer = p2 as z0.r_2
                val changed = p3 as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    val modifier = l1.p_2.a
                    val fullWidthModifier = androidx.compose.foundation.layout.d_2.e(modifier, 1.0f)
                    val role = s2.h_2(0)
                    // A new BookmarksLambda is built only when composer.f reports that
                    // onAddCurrent changed or composer.O() returns z0.n_2.a. Otherwise the
                    // instance from composer.O() is passed on to the clickable modifier.
                    val callbackChanged = composer.f(onAddCurrent)
                    var onClick = composer.O()
                    if (callbackChanged || onClick == z0.n_2.a) {
                        onClick = BookmarksLambda(onAddCurrent, 0)
                        composer.l0(onClick)
                    }
                    val clickableModifier =
                        c2.c_2.J(fullWidthModifier, false, role, onClick as Function0<Unit>, composer, 1)
                    // spacing is used twice: once in the padding call on the clickable full-width
                    // modifier and once as the row's arrangement gap.
                    val spacing = 12f
                    val rowModifier = androidx.compose.foundation.layout.a_2.m(clickableModifier, 0.0f, spacing, 1)
                    val verticalAlignment = l1.c_2.k
                    val rowPolicy = x0_2.a(w.k_2.g(spacing), verticalAlignment, composer, 54)
                    // Each of the three layout nodes follows the same steps: take a key from
                    // composer.T, read the locals and the materialized modifier, call
                    // composer.e0(), then call composer.k(nodeFactory) if composer.S is true or
                    // composer.o0() if it is false, then apply the measure-policy, locals, key and
                    // modifier setters.
                    val rowKey = composer.T.hashCode()
                    val rowLocals = composer.l()
                    val rowMaterialized = l1.a_2.c(rowModifier, composer)
                    val nodeFactory = k2.i_2.b
                    composer.e0()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.o0()
                    }
                    val setMeasurePolicy = k2.i_2.e
                    z0.b_2.B(rowPolicy, setMeasurePolicy, composer)
                    val setLocals = k2.i_2.d
                    z0.b_2.B(rowLocals, setLocals, composer)
                    val setCompositeKey = k2.i_2.f
                    // The composite key setter runs only when composer.S is true or composer.O()
                    // differs from the key just computed. The same test is repeated for the box
                    // and the column.
                    if (composer.S || composer.O() != rowKey) {
                        a0.s_2.u(rowKey, composer, rowKey, setCompositeKey)
                    }
                    val setModifier = k2.i_2.c
                    z0.b_2.B(rowMaterialized, setModifier, composer)

                    val iconBoxModifier = androidx.compose.foundation.layout.d_2.l(modifier, 44f)
                    val localColors = TextStyles.localColors
                    val iconBackgroundModifier = androidx.compose.foundation.a_2.b(
                        iconBoxModifier,
                        (composer.j(localColors) as AppColors).iconBackground,
                        e0.e_2.a
                    )
                    val boxPolicy = w.o_2.d(l1.c_2.e, false)
                    val boxKey = composer.T.hashCode()
                    val boxLocals = composer.l()
                    val boxMaterialized = l1.a_2.c(iconBackgroundModifier, composer)
                    composer.e0()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.o0()
                    }
                    z0.b_2.B(boxPolicy, setMeasurePolicy, composer)
                    z0.b_2.B(boxLocals, setLocals, composer)
                    if (composer.S || composer.O() != boxKey) {
                        a0.s_2.u(boxKey, composer, boxKey, setCompositeKey)
                    }
                    z0.b_2.B(boxMaterialized, setModifier, composer)
                    b1_2.b(
                        IconLibrary.addBookmarkIcon(), null, null,
                        (composer.j(localColors) as AppColors).iconTint, composer, 48, 4
                    )
                    // This composer.p(true) comes right after the icon, and the last two come
                    // after the second text. Together the three balance the three composer.e0()
                    // calls in reverse order: box, then column, then row.
                    composer.p(true)

                    val columnPolicy = w.s_2.a(w.k_2.g(4f), l1.c_2.m, composer, 6)
                    val columnKey = composer.T.hashCode()
                    val columnLocals = composer.l()
                    val columnMaterialized = l1.a_2.c(modifier, composer)
                    composer.e0()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.o0()
                    }
                    z0.b_2.B(columnPolicy, setMeasurePolicy, composer)
                    z0.b_2.B(columnLocals, setLocals, composer)
                    if (composer.S || composer.O() != columnKey) {
                        a0.s_2.u(columnKey, composer, columnKey, setCompositeKey)
                    }
                    z0.b_2.B(columnMaterialized, setModifier, composer)
                    n4_2.b(
                        q8.b_2.I(R.string.bookmarks_add_current, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false,
                        0, 0, (composer.j(TextStyleFactory.textCache) as AppTypography).itemTitle, composer, 0, 0, 131070
                    )
                    // runCatching turns any exception from URI parsing into null. A URL that
                    // parses but has no host, such as a bare relative path, also gives null. In
                    // both cases the caption is an empty string.
                    val host = runCatching { URI(bookmarksState.currentPage.url).host }.getOrNull()
                    val uiText = host ?: ""
                    val hostStyle = (composer.j(TextStyleFactory.textCache) as AppTypography).itemCaption
                    n4_2.b(
                        uiText, null, (composer.j(TextStyles.localColors) as AppColors).secondaryText, 0L, 0L, null, null,
                        0L, 0, false, 0, 0, hostStyle, composer, 0, 0, 131066
                    )
                    composer.p(true)
                    composer.p(true)
                } else {
                    composer.U()
                }
                return Unit
            }
            5 -> {
                val bookmarksState = state as BookmarksUiState
                val headerState = arg as z0.y0_2
                val composer = p2 as z0.r_2
                val changed = p3 as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    // The header button is emitted only when bookmarks is not empty. The empty
                    // case still calls composer.a0, with its own key, so both paths reach the
                    // shared composer.p(false).
                    if (!bookmarksState.bookmarks.isEmpty()) {
                        composer.a0(-223282921)
                        val stateChanged = composer.f(headerState)
                        var onClick = composer.O()
                        // The click lambda a0.e0_2(headerState, 5) is rebuilt only when composer.f
                        // reports that headerState changed or composer.O() returns z0.n_2.a. Its
                        // label content is also built from headerState.
                        if (stateChanged || onClick == z0.n_2.a) {
                            onClick = a0.e0_2(headerState, 5)
                            composer.l0(onClick)
                        }
                        g3_2.g(
                            onClick as Function0<Unit>, null, false, null, null, null,
                            h1.e_2.d(716951008, BookmarksContentLambda(headerState, 0), composer),
                            composer, 805306368, 510
                        )
                    } else {
                        composer.a0(-226104262)
                    }
                    composer.p(false)
                } else {
                    composer.U()
                }
                return Unit
            }
            6 -> {
                val dragNode = state as s.f0_2
                val velocityTracker = arg as f2.d_2
                val change = p1 as e2.t_2
                val previousChange = p2 as e2.t_2
                val offset = p3 as r1.b_2
                // dragNode.x is reset to 0L on every call, before the r predicate is checked, so
                // it is cleared even when the change is rejected.
                dragNode.x = 0L
                if (dragNode.r.invoke(change) as Boolean) {
                    // On the first accepted change, u is created through s5.v_2.a with
                    // Int.MAX_VALUE if it is null, w is set to true, and bc.c0_2.w is called with
                    // an s.e0_2 built from dragNode. Because w stays true, later accepted changes
                    // skip this block.
                    if (!dragNode.w) {
                        if (dragNode.u == null) {
                            dragNode.u = s5.v_2.a(Int.MAX_VALUE, 6, null)
                        }
                        dragNode.w = true
                        bc.c0_2.w(dragNode.B0(), null, null, s.e0_2(dragNode, null), 3)
                    }
                    sb.a_2.l(velocityTracker, change, 0L)
                    // delta is computed from previousChange.c and offset.a and sent to u wrapped
                    // in s.m_2. The safe call drops it if u is null.
                    val delta = r1.b_2.d(previousChange.c, offset.a)
                    dragNode.u?.j(s.m_2(delta))
                }
                return Unit
            }
            7 -> {
                val argValues = state as Map<String, Any?>
                val routeBuilder = arg as l9.v_2
                val index = p1 as Int
                val argName = p2 as String
                val navType = p3 as r4.g0_2

                // The !! throws NullPointerException if argName is missing from argValues or maps
                // to null. A value that is not a List fails the cast.
                val values = argValues[argName]!! as List<*>

                // An argument becomes a path segment only when navType is not an r4.e_2 and the j
                // check on the builder's mc.a_2 fails for this index. Every other argument goes
                // into the query.
                val paramType =
                    if (navType !is r4.e_2 && !(routeBuilder.b as mc.a_2).d().j(index)) v4.f_2.PATH else v4.f_2.QUERY

                when (paramType.ordinal) {
                    0 -> {
                        // A path argument needs exactly one value. A list of two raises
                        // IllegalArgumentException with the count in the message, and the route is
                        // left unchanged.
                        if (values.size != 1) {
                            throw IllegalArgumentException("Expected one value for argument $argName, found ${values.size}values instead.")
                        }
                        val value = db.m_2.z0(values) as String
                        // z0 on the list reads its single element. Example: a route of items with
                        // the value 42 becomes items/42, and each path argument appends one more
                        // segment in call order.
                        routeBuilder.c = (routeBuilder.c as String) + "/" + value
                    }

                    1 -> {
                        // Each list element becomes its own routeBuilder.d(argName, value) call.
                        // An empty list adds nothing and repeated values are kept. Any ordinal
                        // other than 0 or 1 throws bc.t_2.
                        for (value in values as List<String>) {
                            routeBuilder.d(argName, value)
                        }
                    }

                    else -> {
                        throw bc.t_2()
                    }
                }
                return Unit
            }
            8 -> {
                val assistantState = state as AssistantUiState
                val session = arg as AssistantSession
                val composer = p2 as z0.r_2
                val changed = p3 as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    val modifier = l1.p_2.a
                    val rowModifier = androidx.compose.foundation.layout.a_2.m(modifier, 16f, 0.0f, 2)
                    val verticalAlignment = l1.c_2.k
                    val rowPolicy = x0_2.a(w.k_2.g(12f), verticalAlignment, composer, 54)
                    val rowKey = composer.T.hashCode()
                    val rowLocals = composer.l()
                    val rowMaterialized = l1.a_2.c(rowModifier, composer)
                    val nodeFactory = k2.i_2.b
                    composer.e0()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.o0()
                    }
                    z0.b_2.B(rowPolicy, k2.i_2.e, composer)
                    z0.b_2.B(rowLocals, k2.i_2.d, composer)
                    val setCompositeKey = k2.i_2.f
                    if (composer.S || composer.O() != rowKey) {
                        a0.s_2.u(rowKey, composer, rowKey, setCompositeKey)
                    }
                    z0.b_2.B(rowMaterialized, k2.i_2.c, composer)
                    val currentSession = assistantState.currentSession
                    // The progress indicator appears only while the session is busy and has a
                    // pendingJob. Both are read from assistantState.currentSession, while the
                    // title shown next to it comes from the session captured in arg.
                    if (currentSession.isBusy && currentSession.pendingJob != null) {
                        composer.a0(-1812449651)
                        b3_2.a(
                            androidx.compose.foundation.layout.d_2.l(modifier, 20f), 0L, 2f, 0L, 0, 0.0f,
                            composer, 390, 58
                        )
                    } else {
                        composer.a0(-366029160)
                    }
                    composer.p(false)
                    val title = session.title
                    val titleStyle = (composer.j(TextStyleFactory.textCache) as AppTypography).listItemLabel
                    n4_2.b(
                        title, null, (composer.j(TextStyles.localColors) as AppColors).secondaryText, 0L, 0L, null,
                        null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 131066
                    )
                    composer.p(true)
                } else {
                    composer.U()
                }
                return Unit
            }
            9 -> {
                val chat = state as Chat
                val onAction = arg as Function1<Any?, Unit>
                val composer = p2 as z0.r_2
                val changed = p3 as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    val blocks = chat.blocks
                    val modifier = androidx.compose.foundation.layout.a_2.m(l1.p_2.a, 16f, 0.0f, 2)
                    // ForwardingLambda(onAction, 11) is rebuilt only when onAction changes or
                    // composer.O() returns z0.n_2.a. MessageBlocks therefore gets the instance
                    // returned by composer.O() until then.
                    val callbackChanged = composer.f(onAction)
                    var callback = composer.O()
                    if (callbackChanged || callback == z0.n_2.a) {
                        callback = ForwardingLambda(onAction, 11)
                        composer.l0(callback)
                    }
                    AssistantBlocksKt.MessageBlocks(blocks, modifier, callback as Function1<Any?, Unit>, composer, 48)
                } else {
                    composer.U()
                }
                return Unit
            }
            10 -> {
                val onPrimaryAction = state as Function0<Unit>
                val onSecondaryAction = arg as Function0<Unit>
                val composer = p2 as z0.r_2
                val changed = p3 as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    // The two actions are emitted in a fixed order, primary first. Each gets its
                    // captured Function0 directly, with no wrapping lambda.
                    v0.l_2.b(ChatsScreenKt.primaryActionLabel, onPrimaryAction, null, false, null, null, composer, 6)
                    v0.l_2.b(ChatsScreenKt.secondaryActionLabel, onSecondaryAction, null, false, null, null, composer, 6)
                } else {
                    composer.U()
                }
                return Unit
            }
            11 -> {
                val product = state as AssistantProduct
                val onOpenUrl = arg as Function1<Any?, Unit>
                val composer = p2 as z0.r_2
                val changed = p3 as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    val info = product.info
                    val name = info.name
                    val typography = TextStyleFactory.textCache
                    n4_2.b(
                        name, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.j(typography) as AppTypography).productTitle, composer, 0, 0, 131070
                    )
                    val price = info.price
                    // A null price emits no text. Otherwise the price string is followed by a
                    // space and the ruble sign, in the productPrice style.
                    if (price == null) {
                        composer.a0(-408717366)
                    } else {
                        composer.a0(-408717365)
                        n4_2.b(
                            price + " ₽", null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            (composer.j(typography) as AppTypography).productPrice, composer, 0, 0, 131070
                        )
                    }
                    composer.p(false)
                    val rating = product.rating
                    composer.a0(-408612058)
                    // toInt drops any fraction, so a rating of 4.9 shows as 4. The number is
                    // joined with the fixed label prefix by o.g0_2.f.
                    n4_2.b(
                        o.g0_2.f(rating.toInt(), "Оценка "), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.j(typography) as AppTypography).productDetail, composer, 0, 0, 131070
                    )
                    composer.p(false)
                    composer.a0(-1952840170)
                    // Each feature becomes its own text in the productDetail style, in list order.
                    // An element that is not a String fails the cast.
                    for (feature in product.features) {
                        n4_2.b(
                            feature as String, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            (composer.j(TextStyleFactory.textCache) as AppTypography).productDetail, composer, 0, 0,
                            131070
                        )
                    }
                    composer.p(false)
                    val url = info.url
                    if (url == null) {
                        composer.a0(-408389758)
                    } else {
                        composer.a0(-408389757)
                        // The open-url lambda captures both onOpenUrl and url, so a change in
                        // either builds a new BoundArgumentLambda. When url is null, no button is
                        // emitted at all.
                        val inputsChanged = composer.f(onOpenUrl) or composer.f(url)
                        var onClick = composer.O()
                        if (inputsChanged || onClick == z0.n_2.a) {
                            onClick = BoundArgumentLambda(onOpenUrl, url, 11)
                            composer.l0(onClick)
                        }
                        // The button is full width and takes its inner content from
                        // ProductCardSingletons.buttonContent. Clicking it passes the captured url
                        // to onOpenUrl through the bound lambda.
                        g3_2.b(
                            onClick as Function0<Unit>, androidx.compose.foundation.layout.d_2.e(l1.p_2.a, 1.0f), false,
                            null, null, null, null, ProductCardSingletons.buttonContent, composer, 805306416, 508
                        )
                    }
                    composer.p(false)
                } else {
                    composer.U()
                }
                return Unit
            }
            else -> {
                val comparisonState = state as ProductComparisonUiState
                val onInputChange = arg as Function1<Any?, Unit>
                val composer = p2 as z0.r_2
                val changed = p3 as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    val inputText = comparisonState.inputText
                    val callbackChanged = composer.f(onInputChange)
                    var callback = composer.O()
                    // ForwardingLambda(onInputChange, 14) is rebuilt only when onInputChange
                    // changes or composer.O() returns z0.n_2.a. inputText is read fresh from
                    // comparisonState on every pass and given to IconLibrary.inputField with that
                    // callback.
                    if (callbackChanged || callback == z0.n_2.a) {
                        callback = ForwardingLambda(onInputChange, 14)
                        composer.l0(callback)
                    }
                    IconLibrary.inputField(inputText, null, null, callback as Function1<Any?, Unit>, composer, 0, 6)
                } else {
                    composer.U()
                }
                return Unit
            }
        }
    }
}
