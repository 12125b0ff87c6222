/*
 * Builds the cashback card sheet inside one column. The title comes from the card's status and
 * bank name. A declined card then gets a retry button and an optional choose-other button. Any
 * other card gets a stage block from CardStage and CardStages: a badge, title, message, numbered
 * steps and up to two buttons. The stage text and the withdraw state are worked out inline from
 * the card, the threshold, the balance and the sign-in flags, then carried to the buttons through
 * one StageInfo. After the column closes, a dialog is added whenever onWithdraw's value holds a
 * CashbackDialog.
 */
package app.cashback.ui

import actions.SheetClickAction
import cashback.ActivationThreshold
import cashback.CardStage
import cashback.CardStages
import app.cashback.model.CardStatus
import cashback.CashbackBalance
import app.cashback.model.CashbackCard
import cashback.CashbackDialog
import cashback.SheetAction
import cashback.StageAction
import cashback.StageInfo
import cashback.WithdrawState
import cb.c0_2
import com.vffin.browsershell.R
import content.StageButtonContent
import dialogs.DialogActionHandler
import handlers.StageClickAction
import java.math.BigDecimal
import k2.b0_2
import k2.h_2
import l1.s_2
import app.core.g0_2
import app.theme.AppColors
import theme.AppTypography
import theme.LocalAppColors
import theme.LocalAppTypography
import compose.ui.g3_2
import compose.ui.n4_2
import v2.p0_2
import w.t_2
import z0.l1_2
import z0.q2_2
import z0.r_2
import z0.u0_2
import z0.y0_2

// Bottom-sheet body for a cashback card: header, stage details, action buttons and the status dialog.
class CashbackSheetContent(
    val cardState: CashbackCard,
    val showChooseOther: Boolean,
    val onCardSelected: y0_2,
    val onAddCard: qb.c_2,
    val onWithdraw: y0_2,
    val onChooseOther: qb.a_2,
    val onSubmit: qb.c_2,
    val threshold: ActivationThreshold,
    val userId: Long,
    val balance: CashbackBalance?,
    val isSignedIn: Boolean,
    val isGuest: Boolean,
    val onSignIn: qb.a_2,
    val onWithdrawClick: qb.a_2,
    val onDialogAction: qb.f_2,
) : qb.f_2 {
    /**
     * Composable body for the sheet. Both the rendering path and the skipped path end by returning
     * c0_2.a, so callers get the same value either way.
     */
    override fun d(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        // The composer and the change bits arrive untyped and are cast here; any other argument
        // types fail with a ClassCastException.
        val composer = composerArg as r_2
        val changed = changedArg as Int
        // All drawing happens only when composer.R returns true for bit 0 of changed and for
        // whether bits 0x11 differ from 16. Otherwise only composer.U runs in the final else and
        // nothing is emitted.
        if (composer.R(changed and 1, (changed and 0x11) != 16)) {
            val modifierCompanion = l1.p_2.a
            val fillModifier: s_2 = androidx.compose.foundation.layout.d_2.e(modifierCompanion, 1.0f)
            val padding = 16f
            // The full-width fillModifier is wrapped twice: first with the 16f padding value, 0f
            // and flag 2, then with 32f in the fourth float slot and flag 7. The result is what
            // gets materialized for the column node.
            val contentModifier: s_2 = androidx.compose.foundation.layout.a_2.o(
                androidx.compose.foundation.layout.a_2.m(fillModifier, padding, 0.0f, 2),
                0.0f, 0.0f, 0.0f, 32f, 7,
            )
            // The same 16f value that was passed to the first modifier wrap also feeds w.k_2.g
            // here, so changing padding affects both places.
            val measurePolicy: t_2 = w.s_2.a(w.k_2.g(padding), l1.c_2.m, composer, 6)
            // compositeKeyHash is taken before any node is emitted and is compared below against
            // the value the composer reports from O.
            val compositeKeyHash = composer.T.hashCode()
            val localMap: l1_2 = composer.l()
            val materialized: s_2 = l1.a_2.c(contentModifier, composer)
            val nodeFactory: b0_2 = k2.i_2.b
            // Emit the column layout node
            composer.e0()
            // composer.S decides whether the node is created through nodeFactory with k or handled
            // with o0. The property writes that follow run in both cases.
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.o0()
            }
            z0.b_2.B(measurePolicy, k2.i_2.e, composer)
            z0.b_2.B(localMap, k2.i_2.d, composer)
            val setCompositeKeyHash: h_2 = k2.i_2.f
            // The hash setter runs when S is true or when the stored value differs from
            // compositeKeyHash, so an unchanged hash is not written again.
            if (composer.S || composer.O() != compositeKeyHash) {
                a0.s_2.u(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
            }
            z0.b_2.B(materialized, k2.i_2.c, composer)

            // Title rule: a status other than DECLINED shows bankName, or the cashback_your_card
            // string when the name is null. DECLINED with a name formats cashback_card_declined_in
            // with it, and DECLINED without a name uses cashback_card_declined.
            val card = cardState
            val status = card.status
            val cardName = card.bankName
            val declined = CardStatus.DECLINED
            val title: String
            if (status != declined) {
                composer.a0(759545441)
                if (cardName == null) {
                    title = g0_2.p(composer, -806782093, R.string.cashback_your_card, composer, false)
                } else {
                    // Even when the bank name is used directly, this branch still issues an
                    // a0/p(false) pair under its own key, matching the string-lookup branch beside
                    // it.
                    composer.a0(-806782527)
                    composer.p(false)
                    title = cardName
                }
                composer.p(false)
            } else if (cardName != null) {
                composer.a0(-806779322)
                title = q8.b_2.J(R.string.cashback_card_declined_in, arrayOf<Any>(cardName), composer)
                composer.p(false)
            } else {
                title = g0_2.p(composer, -806776425, R.string.cashback_card_declined, composer, false)
            }
            val typographyLocal: q2_2 = LocalAppTypography
            n4_2.b(
                title, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                (composer.j(typographyLocal) as AppTypography).headline, composer, 0, 0, 131070,
            )
            // emptySlot is the marker compared against composer.O() at every cached click handler
            // below. A match means no handler was stored yet, so one is built and saved with l0.
            val emptySlot: u0_2 = z0.n_2.a
            // Declined cards skip stage resolution entirely. They show the reason text, the
            // optional choose-other button and the retry button.
            if (card.status == declined) {
                composer.a0(759946612)
                n4_2.b(
                    q8.b_2.I(R.string.cashback_card_declined_reason, composer), null, 0L, 0L, 0L, null, null, 0L, 0,
                    false, 0, 0, null, composer, 0, 0, 262142,
                )
                // When showChooseOther is false, the else branch issues a0 with the key shared by
                // every empty branch here, then the common p(false) closes it.
                if (showChooseOther) {
                    composer.a0(760061839)
                    val chooseOtherLabel = q8.b_2.I(R.string.cashback_card_choose_other, composer)
                    val chooseOtherModifier: s_2 = androidx.compose.foundation.layout.d_2.e(modifierCompanion, 1.0f)
                    // The choose-other handler is rebuilt only when one of these four callbacks
                    // changes. onSubmit and the card are not checked, because this handler does
                    // not receive them.
                    val chooseOtherChanged = composer.f(onCardSelected) or composer.f(onAddCard) or
                        composer.f(onWithdraw) or composer.f(onChooseOther)
                    var chooseOtherClick = composer.O()
                    if (chooseOtherChanged || chooseOtherClick == emptySlot) {
                        // Argument order here is onChooseOther, onAddCard, onCardSelected,
                        // onWithdraw with tag 3. The secondary button further down passes a
                        // different order with tag 4, so the order must not be unified without
                        // checking SheetClickAction.
                        val handler = SheetClickAction(onChooseOther, onAddCard, onCardSelected, onWithdraw, 3)
                        composer.l0(handler)
                        chooseOtherClick = handler
                    }
                    CashbackComponents.wideButton(
                        chooseOtherLabel, chooseOtherModifier, 0, 56, chooseOtherClick as qb.a_2, composer, 3120, 4,
                    )
                } else {
                    composer.a0(755133242)
                }
                composer.p(false)
                // The retry handler also checks the card itself, so a different card object
                // rebuilds DeclinedCardClick even when every callback is unchanged.
                val submitChanged = composer.f(onSubmit) or composer.f(card) or composer.f(onCardSelected) or
                    composer.f(onAddCard) or composer.f(onWithdraw)
                var submitClick = composer.O()
                if (submitChanged || submitClick == emptySlot) {
                    val handler = DeclinedCardClick(onSubmit, card, onAddCard, onCardSelected, onWithdraw)
                    composer.l0(handler)
                    submitClick = handler
                }
                // Full-width retry button whose click is the cached DeclinedCardClick and whose
                // content is CashbackComponents.retryButtonContent.
                g3_2.g(
                    submitClick as qb.a_2, androidx.compose.foundation.layout.d_2.e(modifierCompanion, 1.0f), false,
                    null, null, null, CashbackComponents.retryButtonContent, composer, 805306416, 508,
                )
                composer.p(false)
            } else {
                composer.a0(760539394)
                // reached depends on both card.id and userId, so the same card can resolve to a
                // different stage for another user.
                val reached = threshold.isReached(card.id, userId)
                val stage = CardStage.resolve(card, reached)
                // defaultAction fills the primary button for every withdraw state except ordinals
                // 0 and 1. It is also the secondary action for READY and GUEST.
                val defaultAction = CardStages.defaultAction
                val info: StageInfo?
                if (stage == CardStage.DECLINED) {
                    info = null
                } else {
                    // bankLabel becomes null when bankName is null or when the Q check on the k0
                    // result is true. The stage titles below then fall back to their fixed text.
                    var bankLabel: String? = if (cardName != null) yb.m_2.k0(cardName).toString() else null
                    if (bankLabel != null && yb.m_2.Q(bankLabel)) {
                        bankLabel = null
                    }
                    // Branches follow CardStage ordinals 0 to 5, so reordering that enum silently
                    // changes which texts and actions each stage gets. Ordinals 1 and 2 share one
                    // branch and are told apart only by IN_PROCESS_STALE.
                    when (stage.ordinal) {
                        0 -> {
                            // With a bank label, the title is the fixed prefix plus that label.
                            // Without one, it is a separate fixed title.
                            val stageTitle = bankLabel?.let { "\u0417\u0430\u044f\u0432\u043a\u0430 \u0432\u00a0" + it }
                                ?: "\u0417\u0430\u044f\u0432\u043a\u0430 \u043d\u0430 \u043a\u0430\u0440\u0442\u0443"
                            // The first stage has a message but no steps. Its only extra action is
                            // formAction, and only when showChooseOther is true.
                            info = CardStages.build(
                                stage, stageTitle,
                                "\u0415\u0441\u043b\u0438 \u0432\u044b \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u043b\u0438 \u0430\u043d\u043a\u0435\u0442\u0443, \u0437\u0430\u044f\u0432\u043a\u0430 \u043f\u043e\u044f\u0432\u0438\u0442\u0441\u044f \u0437\u0434\u0435\u0441\u044c. \u041e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0442\u044c \u0435\u0451 \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u043d\u0435 \u043d\u0443\u0436\u043d\u043e.",
                                secondaryAction = if (showChooseOther) CardStages.formAction else null,
                            )
                        }
                        1, 2 -> {
                            val stale = stage == CardStage.IN_PROCESS_STALE
                            val stageTitle = bankLabel?.let {
                                g0_2.j("\u0417\u0430\u044f\u0432\u043a\u0430 \u0432\u00a0", it,
                                    " \u0432\u00a0\u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0435")
                            } ?: "\u0417\u0430\u044f\u0432\u043a\u0430 \u043d\u0430 \u043a\u0430\u0440\u0442\u0443 \u0432\u00a0\u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0435"
                            // The stale variant gets its own message. Only that variant can offer
                            // resubmitAction.
                            val message = if (stale) {
                                "\u0411\u0430\u043d\u043a \u043f\u043e\u043a\u0430 \u043d\u0435 \u043e\u0442\u0432\u0435\u0442\u0438\u043b. \u0415\u0441\u043b\u0438 \u0441\u00a0\u0432\u0430\u043c\u0438 \u043d\u0435 \u0441\u0432\u044f\u0437\u0430\u043b\u0438\u0441\u044c, \u043c\u043e\u0436\u043d\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u044f\u0432\u043a\u0443 \u0437\u0430\u043d\u043e\u0432\u043e."
                            } else {
                                "\u0411\u0430\u043d\u043a \u0440\u0430\u0441\u0441\u043c\u0430\u0442\u0440\u0438\u0432\u0430\u0435\u0442 \u0437\u0430\u044f\u0432\u043a\u0443. \u041e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0442\u044c \u0435\u0451 \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u043d\u0435 \u043d\u0443\u0436\u043d\u043e\u00a0\u2014 \u0441\u0442\u0430\u0442\u0443\u0441 \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u0441\u044f \u0437\u0434\u0435\u0441\u044c."
                            }
                            // Trimmed activation condition without trailing dots, spaces or line breaks
                            var condition: String? = card.activationCondition?.let {
                                yb.m_2.l0(yb.m_2.k0(it).toString(), '.', ' ', '\n')
                            }
                            // After trimming, a condition that passes the Q check is treated as
                            // missing, so the generic activation step is used instead.
                            if (condition != null && yb.m_2.Q(condition)) {
                                condition = null
                            }
                            // The condition is wrapped in a fixed prefix and a closing ".".
                            // Because l0 strips trailing dots first, a condition such as "spend
                            // 1000." ends with exactly one dot.
                            val conditionStep = condition?.let {
                                g0_2.j("\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u043a\u0430\u0440\u0442\u0443 \u0438\u00a0\u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u0443\u0441\u043b\u043e\u0432\u0438\u0435 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u0438: ",
                                    it, ".")
                            } ?: "\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u043a\u0430\u0440\u0442\u0443 \u0438\u00a0\u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u0443\u0441\u043b\u043e\u0432\u0438\u0435 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u0438."
                            // Three steps, always in this order: a fixed first step, the condition
                            // step, and a fixed last step. They are numbered 1 to 3 when drawn.
                            val steps = cd.l_2.H(
                                arrayOf(
                                    "\u0411\u0430\u043d\u043a \u0441\u0432\u044f\u0436\u0435\u0442\u0441\u044f \u0441\u00a0\u0432\u0430\u043c\u0438.",
                                    conditionStep,
                                    "\u041a\u043e\u0433\u0434\u0430 \u0431\u0430\u043d\u043a \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442 \u043a\u0430\u0440\u0442\u0443, \u043e\u0442\u043a\u0440\u043e\u0435\u0442\u0441\u044f \u0432\u044b\u0432\u043e\u0434 \u043a\u044d\u0448\u0431\u044d\u043a\u0430.",
                                ),
                            )
                            val resubmitAction = CardStages.resubmitAction
                            // resubmitAction is offered only when the stage is stale and
                            // showChooseOther is true. Otherwise there is no secondary button for
                            // stages 1 and 2.
                            info = CardStages.build(
                                stage, stageTitle, message, steps,
                                secondaryAction = if (stale && showChooseOther) resubmitAction else null,
                            )
                        }
                        // Stage 3 passes only a title and a message, so its steps and actions are
                        // whatever CardStages.build supplies by default.
                        3 -> info = CardStages.build(
                            stage,
                            "\u0411\u0430\u043d\u043a \u043f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u0442 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u044e",
                            "\u0424\u0438\u043d\u0430\u043b\u044c\u043d\u044b\u0439 \u0448\u0430\u0433: \u0431\u0430\u043d\u043a \u043f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u0442, \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e \u043b\u0438 \u0443\u0441\u043b\u043e\u0432\u0438\u0435 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u0438. \u041a\u043e\u0433\u0434\u0430 \u043e\u043d \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442 \u043a\u0430\u0440\u0442\u0443, \u043e\u0442\u043a\u0440\u043e\u0435\u0442\u0441\u044f \u0432\u044b\u0432\u043e\u0434 \u043a\u044d\u0448\u0431\u044d\u043a\u0430.",
                        )
                        // Stage 4 picks a WithdrawState first; that state then selects the
                        // message, the primary action and the secondary action.
                        4 -> {
                            val balance = this.balance
                            val withdrawState: WithdrawState
                            // A missing balance gives DISABLED even for a user who is not signed
                            // in, because the sign-in check only runs once a balance exists.
                            if (balance == null) {
                                withdrawState = WithdrawState.DISABLED
                            } else {
                                val minWithdrawal: BigDecimal = balance.minWithdrawal
                                withdrawState = if (!isSignedIn) {
                                    WithdrawState.GUEST
                                } else if (!balance.withdrawEnabled) {
                                    WithdrawState.DISABLED
                                } else if (balance.withdrawPending) {
                                    WithdrawState.PENDING
                                } else if (!balance.withdrawOptions().isEmpty()) {
                                    WithdrawState.READY
                                } else if (minWithdrawal.signum() > 0) {
                                    val earned: BigDecimal? = balance.earned
                                    if (earned != null && earned.signum() == 1 && balance.amount.compareTo(minWithdrawal) < 0) {
                                        WithdrawState.BELOW_THRESHOLD
                                    } else {
                                        WithdrawState.DISABLED
                                    }
                                } else {
                                    WithdrawState.DISABLED
                                }
                            }
                            // Messages are matched by WithdrawState ordinal, so this mapping
                            // relies on the enum's declaration order.
                            val message = when (withdrawState.ordinal) {
                                0 -> "\u0412\u0441\u0451 \u0433\u043e\u0442\u043e\u0432\u043e: \u0432\u044b\u0432\u043e\u0434 \u043a\u044d\u0448\u0431\u044d\u043a\u0430 \u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u041f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435\u0441\u044c \u043a\u0430\u0440\u0442\u043e\u0439 \u043a\u0430\u043a \u043e\u0431\u044b\u0447\u043d\u043e."
                                1 -> "\u041a\u0430\u0440\u0442\u0430 \u0437\u0430\u0441\u0447\u0438\u0442\u0430\u043d\u0430. \u0412\u043e\u0439\u0434\u0438\u0442\u0435 \u0432 \u0430\u043a\u043a\u0430\u0443\u043d\u0442, \u0447\u0442\u043e\u0431\u044b \u0432\u044b\u0432\u0435\u0441\u0442\u0438 \u043a\u044d\u0448\u0431\u044d\u043a."
                                2 -> "\u041a\u0430\u0440\u0442\u0430 \u0437\u0430\u0441\u0447\u0438\u0442\u0430\u043d\u0430. \u0412\u044b\u0432\u043e\u0434 \u0441\u043a\u043e\u0440\u043e \u043e\u0442\u043a\u0440\u043e\u0435\u0442\u0441\u044f. \u041a\u044d\u0448\u0431\u044d\u043a \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u0435\u0442\u0441\u044f \u043d\u0430 \u0431\u0430\u043b\u0430\u043d\u0441\u0435."
                                3 -> "\u041a\u0430\u0440\u0442\u0430 \u0437\u0430\u0441\u0447\u0438\u0442\u0430\u043d\u0430. \u0417\u0430\u044f\u0432\u043a\u0430 \u043d\u0430 \u0432\u044b\u0432\u043e\u0434 \u0432\u00a0\u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0435\u00a0\u2014 \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0443\u044e \u043c\u043e\u0436\u043d\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043f\u043e\u0441\u043b\u0435 \u043d\u0435\u0451."
                                // The minimum is shown without trailing zeros and never in
                                // exponent form. For example, 500.00 becomes 5E+2 after
                                // stripTrailingZeros, then toPlainString gives "500".
                                4 -> g0_2.j(
                                    "\u041a\u0430\u0440\u0442\u0430 \u0437\u0430\u0441\u0447\u0438\u0442\u0430\u043d\u0430. \u0412\u044b\u0432\u0435\u0441\u0442\u0438 \u043a\u044d\u0448\u0431\u044d\u043a \u043c\u043e\u0436\u043d\u043e, \u043a\u043e\u0433\u0434\u0430 \u043d\u0430 \u0431\u0430\u043b\u0430\u043d\u0441\u0435 \u0431\u0443\u0434\u0435\u0442 ",
                                    balance!!.minWithdrawal.stripTrailingZeros().toPlainString(), "\u00a0\u20bd.",
                                )
                                else -> throw bc.t_2()
                            }
                            val stateIndex = withdrawState.ordinal
                            info = CardStages.build(
                                stage,
                                "\u041a\u0430\u0440\u0442\u0430 \u0430\u043a\u0442\u0438\u0432\u043d\u0430",
                                message,
                                primaryAction = when (stateIndex) {
                                    0 -> StageAction("\u0412\u044b\u0432\u0435\u0441\u0442\u0438 \u043a\u044d\u0448\u0431\u044d\u043a", SheetAction.WITHDRAW)
                                    1 -> StageAction("\u0412\u043e\u0439\u0442\u0438", SheetAction.SIGN_IN)
                                    else -> defaultAction
                                },
                                secondaryAction = if (db.l_2.F0(arrayOf(WithdrawState.READY, WithdrawState.GUEST)).contains(withdrawState)) {
                                    defaultAction
                                } else {
                                    null
                                },
                            )
                        }
                        // Stage 5 draws no stage block, so the sheet shows only the title and any
                        // dialog.
                        5 -> info = null
                        else -> throw bc.t_2()
                    }
                }
                // Everything under this branch is built from info alone: badge, title, message,
                // steps and both buttons.
                if (info != null) {
                    val steps = info.steps
                    composer.a0(760777164)
                    val badge = info.badge
                    val bodyStyle: p0_2 = (composer.j(typographyLocal) as AppTypography).body
                    val accent = (composer.j(LocalAppColors) as AppColors).accent
                    // The badge is the only text coloured with the accent colour from
                    // LocalAppColors, using the body style.
                    n4_2.b(badge, null, accent, 0L, 0L, null, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 131066)
                    n4_2.b(
                        info.title, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.j(typographyLocal) as AppTypography).title, composer, 0, 0, 131070,
                    )
                    n4_2.b(
                        info.message, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.j(typographyLocal) as AppTypography).body, composer, 0, 0, 131070,
                    )
                    // The heading and the numbered list appear only when steps is not empty. An
                    // empty list takes the shared empty-branch key instead.
                    if (!steps.isEmpty()) {
                        composer.a0(761101765)
                        n4_2.b(
                            "\u0427\u0442\u043e \u0434\u0430\u043b\u044c\u0448\u0435", null, 0L, 0L, 0L, null, null,
                            0L, 0, false, 0, 0, (composer.j(typographyLocal) as AppTypography).label, composer, 6, 0, 131070,
                        )
                        // Steps are numbered from one by prefixing index + 1 and ". ". A
                        // three-step list gives "1. ", "2. " and "3. ".
                        steps.forEachIndexed { index, step ->
                            n4_2.b(
                                "${index + 1}. " + step, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                                (composer.j(LocalAppTypography) as AppTypography).body, composer, 0, 0, 131070,
                            )
                        }
                    } else {
                        composer.a0(755133242)
                    }
                    composer.p(false)
                    // Guests get both buttons disabled. The stage text itself is drawn the same
                    // for guests and signed-in users.
                    val enabled = !isGuest
                    val buttonModifier: s_2 = androidx.compose.foundation.layout.d_2.e(modifierCompanion, 1.0f)
                    // info is checked with h while the callbacks are checked with f. Any change
                    // among them builds a new StageClickAction.
                    val primaryChanged = composer.h(info) or composer.f(onCardSelected) or composer.f(onAddCard) or
                        composer.f(onWithdraw) or composer.f(onSignIn) or composer.f(onWithdrawClick)
                    var primaryClick = composer.O()
                    if (primaryChanged || primaryClick == emptySlot) {
                        // The primary click receives the whole StageInfo plus the sign-in,
                        // withdraw-click and sheet callbacks, with tag 1.
                        val handler = StageClickAction(info, onSignIn, onWithdrawClick, onAddCard, onCardSelected, onWithdraw, 1)
                        composer.l0(handler)
                        primaryClick = handler
                    }
                    // The primary button's content lambda is keyed with -401720553 and receives
                    // tag 9 and info through StageButtonContent.
                    g3_2.b(
                        primaryClick as qb.a_2, buttonModifier, enabled, null, null, null, null,
                        h1.e_2.d(-401720553, StageButtonContent(9, info), composer), composer, 805306416, 504,
                    )
                    val secondaryAction = info.secondaryAction
                    // The two branches issue a0 with neighbouring keys, 761897007 and 761897008,
                    // and each closes its own p(false). A missing secondary action still leaves a
                    // matched pair.
                    if (secondaryAction == null) {
                        composer.a0(761897007)
                        composer.p(false)
                    } else {
                        composer.a0(761897008)
                        val secondaryChanged = composer.f(secondaryAction) or composer.f(onWithdraw) or
                            composer.f(onCardSelected) or composer.f(onAddCard)
                        var secondaryClick = composer.O()
                        if (secondaryChanged || secondaryClick == emptySlot) {
                            // The secondary handler receives the action itself, followed by
                            // onWithdraw, onAddCard and onCardSelected, with tag 4.
                            val handler = SheetClickAction(secondaryAction, onWithdraw, onAddCard, onCardSelected, 4)
                            composer.l0(handler)
                            secondaryClick = handler
                        }
                        g3_2.g(
                            secondaryClick as qb.a_2, null, enabled, null, null, null,
                            h1.e_2.d(296431859, StageButtonContent(10, secondaryAction), composer), composer,
                            805306368, 506,
                        )
                        composer.p(false)
                    }
                } else {
                    composer.a0(755133242)
                }
                // The first p(false) pairs with the a0 of whichever info branch ran. The second
                // pairs with the a0 that opened this non-declined branch.
                composer.p(false)
                composer.p(false)
            }
            // p(true) follows the column's content and pairs with the e0 issued before the node
            // was emitted.
            composer.p(true)
            // The dialog to show is read from onWithdraw's value. A null value draws nothing, and
            // any other non-CashbackDialog value fails the cast.
            val dialog = onWithdraw.value as CashbackDialog?
            if (dialog == null) {
                composer.a0(584794561)
            } else {
                composer.a0(584794562)
                // dialog.ordinal is checked with d, so switching to another dialog kind rebuilds
                // DialogActionHandler even when the callbacks and the card stay the same.
                val dialogChanged = composer.f(onWithdraw) or composer.f(onDialogAction) or composer.f(card) or
                    composer.d(dialog.ordinal)
                var onDialogResult = composer.O()
                if (dialogChanged || onDialogResult == emptySlot) {
                    val handler = DialogActionHandler(onDialogAction, card, dialog, onWithdraw, 4)
                    composer.l0(handler)
                    onDialogResult = handler
                }
                // The cached handler is passed to CashbackComponents.dialog as a qb.c_2, so it
                // must keep that type.
                CashbackComponents.dialog(dialog, onDialogResult as qb.c_2, composer, 0)
            }
            composer.p(false)
        } else {
            composer.U()
        }
        // The same c0_2.a is returned whether the body was drawn or skipped.
        return c0_2.a
    }
}
