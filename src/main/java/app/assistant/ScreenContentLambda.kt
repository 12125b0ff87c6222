/*
 * Each instance is a three-argument function whose body is chosen by the variant passed to its
 * constructor, so one class supplies many composable content slots. Every branch casts the second
 * argument to Composer, and the label branches also cast the third to an Int of change flags;
 * other types throw ClassCastException. Most branches show one Text label and skip their group
 * when the flags and the composer allow it. Branches 9 and 12 to 17 compose a whole screen without
 * that check. Branch 28 builds an operations list with remembered callbacks, one of which is
 * another instance of this class.
 */
package app.assistant

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import app.cashback.model.CashbackCard
import app.cashback.ui.CashbackSampleData
import app.cashback.ui.operationsList
import app.cashback.ui.UnitProvider
import app.cashback.history.HistoryRoute
import app.cashback2.CashbackAccountsScreen
import app.cashback2.CashbackHome
import app.cards.state.CardsRoute
import app.core.composeWith
import app.home.HomeScreen
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import cashback.tasks.ui.TasksRoute
import cashback.withdraw.WithdrawRoute
import com.vffin.browsershell.R

/** Composable lambda bodies shared by several screens, selected by [variant]. */
class ScreenContentLambda(val variant: Int) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Every path returns Unit, so callers get no other result. All composing branches go through
     * composeWith with 0 as its second argument.
     */
    override fun invoke(view: Any?, drawerState: Any?, backGesturesEnabled: Any?): Any? {
        // A variant with no branch of its own, such as 29, reaches else and composes nothing.
        when (variant) {
            0 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                // The label is composed unless the composer is skipping and the flags masked with
                // 0x11 equal 16. For example, changed = 16 gives 16 and 0x11 = 16, so a skipping
                // composer jumps to the group end. changed = 17 gives 17, which is not 16, so the
                // text is composed.
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) { Text(stringResource(R.string.assistant_retry)) }
                } else {
                    // skipToGroupEnd moves past the rest of the current group, leaving what the
                    // previous composition emitted in place.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // This label is a fixed literal rather than a string resource, so it does not
                    // change with the app's locale resources.
                    composeWith(composer, 0) { Text("\u0421\u0440\u0430\u0432\u043d\u0438\u0442\u044c \u0441 WB \u0438 \u042f\u043d\u0434\u0435\u043a\u0441 \u041c\u0430\u0440\u043a\u0435\u0442\u043e\u043c") }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // Same label resource and same skip rule as variant 0.
                    composeWith(composer, 0) { Text(stringResource(R.string.assistant_retry)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            3 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // Another fixed literal label, not read through stringResource.
                    composeWith(composer, 0) { Text("\u041f\u043e\u043d\u044f\u0442\u043d\u043e") }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            4 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // The style is read from LocalTextStyles.current inside the composed content,
                    // so it follows whatever text styles the surrounding tree provides.
                    composeWith(composer, 0) { Text("\u0410\u043d\u0430\u043b\u0438\u0437 \u0442\u043e\u0432\u0430\u0440\u0430", style = LocalTextStyles.current.actionLabel) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            5 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // Plain resource label with default text style and color.
                    composeWith(composer, 0) { Text(stringResource(R.string.auth_privacy_consent)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            6 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) { Text(stringResource(R.string.auth_promo_apply)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            7 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) { Text(stringResource(R.string.home_dialog_cancel)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            8 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // Plain resource label, using the same skip check as every other label branch.
                    composeWith(composer, 0) { Text(stringResource(R.string.designsystem_notice_ok)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            9 -> {
                val composer = drawerState as Composer
                // No flags are read and no skip check is made, so HomeScreen(null) is handed to
                // composeWith on every call. The branch then falls through to the final return.
                composeWith(composer, 0) { HomeScreen(null) }
            }
            10 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) { Text(stringResource(R.string.notifications_primer_continue)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            11 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                // The same condition is negated, so this branch only calls skipToGroupEnd when
                // skipping is allowed. Otherwise it returns without emitting anything.
                if (!((changed and 0x11) != 16 || !composer.skipping)) {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            12 -> {
                val composer = drawerState as Composer
                // Branches 12 to 17 each compose one screen with no arguments, never read the
                // third argument, and end at the shared return below the when.
                composeWith(composer, 0) { CashbackHome() }
            }
            13 -> {
                val composer = drawerState as Composer
                composeWith(composer, 0) { HistoryRoute() }
            }
            14 -> {
                val composer = drawerState as Composer
                composeWith(composer, 0) { TasksRoute() }
            }
            15 -> {
                val composer = drawerState as Composer
                composeWith(composer, 0) { CashbackAccountsScreen() }
            }
            16 -> {
                val composer = drawerState as Composer
                composeWith(composer, 0) { CardsRoute() }
            }
            17 -> {
                val composer = drawerState as Composer
                composeWith(composer, 0) { WithdrawRoute() }
            }
            18 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // The text color comes from LocalAppColors.textSecondary rather than the
                    // default content color.
                    composeWith(composer, 0) { Text(stringResource(R.string.onboarding_skip), color = LocalAppColors.current.textSecondary) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            19 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) { Text(stringResource(R.string.cashback_card_reopen_action)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            20 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) { Text(stringResource(R.string.cashback_card_details)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            21 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // Drawn in the theme's accent color from LocalAppColors.
                    composeWith(composer, 0) { Text(stringResource(R.string.profile_catalog), color = LocalAppColors.current.accent) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            22 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // Drawn in the theme's error color from LocalAppColors.
                    composeWith(composer, 0) { Text(stringResource(R.string.profile_delete), color = LocalAppColors.current.error) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            23 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) { Text(stringResource(R.string.profile_cancel)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            24 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) { Text(stringResource(R.string.profile_ok)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            25 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) { Text(stringResource(R.string.cashback_card_reapply_cancel)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            26 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // Uses the smallActionLabel style from LocalTextStyles.
                    composeWith(composer, 0) { Text(stringResource(R.string.cashback_refresh), style = LocalTextStyles.current.smallActionLabel) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            27 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) { Text(stringResource(R.string.cashback_hide)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            28 -> {
                val composer = drawerState as Composer
                val changed = backGesturesEnabled as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    // The list is filled from the fixed CashbackSampleData card, not from any
                    // argument of this function.
                    val operations = CashbackSampleData.sampleCard.cards
                    // Callbacks are remembered once per composition.
                    var onOpen = composer.rememberedValue()
                    // rememberedValue() returns Composer.Empty when the slot holds nothing yet. Only then is a new
                    // callback created and stored with updateRememberedValue. Later recompositions reuse the stored
                    // instance.
                    val empty = Composer.Empty
                    if (onOpen === empty) {
                        // The stored UnitProvider is later cast to () -> Unit, so it must be
                        // callable with no arguments.
                        onOpen = UnitProvider()
                        composer.updateRememberedValue(onOpen)
                    }
                    var onToggle = composer.rememberedValue()
                    if (onToggle === empty) {
                        // The hide callback ignores the card it receives.
                        onToggle = { _: CashbackCard -> }
                        composer.updateRememberedValue(onToggle)
                    }
                    var onItem = composer.rememberedValue()
                    if (onItem === empty) {
                        // Variant 29 has no branch, so invoking it reaches else and returns Unit.
                        // The reapply callback built from it therefore has no effect.
                        onItem = ScreenContentLambda(29)
                        composer.updateRememberedValue(onItem)
                    }
                    // The three callbacks must be read in the same order on every composition,
                    // because each rememberedValue() call takes the next slot. Reordering them would swap the
                    // remembered instances.
                    composeWith(composer, 0) {
                        // A reapply answer is forwarded as card, answer and null to onItem's
                        // invoke. The casts assume each remembered slot still holds the type
                        // stored above.
                        operationsList(operations, true, isGuest = false, onChooseCard = onOpen as () -> Unit, onHide = onToggle as (CashbackCard) -> Unit,
                            onReapplyAnswered = { card: CashbackCard, answer: Int -> (onItem as Function3<Any?, Any?, Any?, Any?>).invoke(card, answer, null) })
                    }
                } else {
                    // When skipping, none of the three remembered slots are read in this pass.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // Callback that ignores its arguments.
            }
        }
        // Branches 9 and 12 to 17, and every unmatched variant, reach this return.
        return Unit
    }
}
