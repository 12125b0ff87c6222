package app.assistant

import androidx.datastore.preferences.protobuf.p1_2
import com.vffin.browsershell.R
import jd.BorderModifierUtil
import app.theme.AppColors
import app.theme.ColorTheme
import app.theme.TextStyleFactory
import app.theme.TextStyles
import app.cards.state.CardsRoute
import app.dispatch3.c1_2
import q8.StringResources
import qb.f_2
import app.cashback.ui.CashbackSampleData
import app.cashback.ui.ValueSwitchProvider
import app.cashback.ui.operationsList
import app.cashback.history.HistoryRoute
import app.cashback2.CashbackHome
import cashback.tasks.ui.TasksRoute
import cashback.withdraw.WithdrawRoute
import compose.ui.n4_2
import z0.n_2
import z0.r_2

/** Composable lambda bodies shared by several screens, selected by [variant]. */
class ScreenContentLambda(val variant: Int) : f_2 {
    /**
     * Only the second argument (the composer) and the third (the changed bit flags) are used; the
     * first is ignored. Variants that never read the flags cast only the composer.
     */
    override fun d(view: Any?, drawerState: Any?, backGesturesEnabled: Any?): Any? {
        when (variant) {
            0 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                // The body runs unless the composer allows skipping for these flags. In that case
                // U() skips the group and nothing is emitted. Every text variant below uses the
                // same guard.
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    // The last argument is the default-parameter mask. 262142 (0x3FFFE) leaves
                    // every optional parameter at its default, so only the text is supplied.
                    n4_2.b(StringResources.stringResource(R.string.assistant_retry, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            1 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    // Literal text passes 6 as its changed flags where the resource-based texts
                    // pass 0. Keep that value if this text is ever replaced by a resource lookup
                    // only after checking the call still matches.
                    n4_2.b("\u0421\u0440\u0430\u0432\u043d\u0438\u0442\u044c \u0441 WB \u0438 \u042f\u043d\u0434\u0435\u043a\u0441 \u041c\u0430\u0440\u043a\u0435\u0442\u043e\u043c",
                        null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            2 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.assistant_retry, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            3 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b("\u041f\u043e\u043d\u044f\u0442\u043d\u043e", null, 0L, 0L, 0L, null, null, 0L, 0, false,
                        0, 0, null, composer, 6, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            4 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    // A text style is supplied here, so the mask is 131070 (0x1FFFE), not 262142.
                    // The cleared top bit stops the style from falling back to its default.
                    n4_2.b("\u0410\u043d\u0430\u043b\u0438\u0437 \u0442\u043e\u0432\u0430\u0440\u0430", null, 0L,
                        0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.j(TextStyleFactory.LocalTextStyles) as TextStyles).actionLabel, composer, 6, 0, 131070)
                } else {
                    composer.U()
                }
                return Unit
            }
            5 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.auth_privacy_consent, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false,
                        0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            6 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.auth_promo_apply, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0,
                        0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            7 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.home_dialog_cancel, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0,
                        0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            8 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.designsystem_notice_ok, composer), null, 0L, 0L, 0L, null, null, 0L, 0,
                        false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            9 -> {
                val composer = drawerState as r_2
                // This variant has no skip guard and no early return; it falls through to the
                // final return Unit. The same holds for variants 12 to 17.
                p1_2.a(null, composer, 0)
            }
            10 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.notifications_primer_continue, composer), null, 0L, 0L, 0L, null, null, 0L,
                        0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            11 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                // This renders nothing. It only honours the skip request, so the group stays
                // consistent with the composer.
                if (!composer.R(changed and 1, (changed and 0x11) != 16)) {
                    composer.U()
                }
                return Unit
            }
            12 -> {
                val composer = drawerState as r_2
                CashbackHome.Screen(null, composer, 0)
            }
            13 -> {
                val composer = drawerState as r_2
                HistoryRoute.Screen(null, composer, 0)
            }
            14 -> {
                val composer = drawerState as r_2
                TasksRoute.Screen(null, composer, 0)
            }
            15 -> {
                val composer = drawerState as r_2
                BorderModifierUtil.Screen(null, composer, 0)
            }
            16 -> {
                val composer = drawerState as r_2
                CardsRoute.Screen(null, composer, 0)
            }
            17 -> {
                val composer = drawerState as r_2
                WithdrawRoute.Screen(null, composer, 0)
            }
            18 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    // A colour from LocalColors is passed as the third argument. The mask 262138
                    // (0x3FFFA) clears the bit worth 4 so that colour is used instead of the
                    // default. Variants 21 and 22 do the same with other colours.
                    n4_2.b(StringResources.stringResource(R.string.onboarding_skip, composer), null,
                        (composer.j(ColorTheme.LocalColors) as AppColors).textSecondary, 0L, 0L, null,
                        null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262138)
                } else {
                    composer.U()
                }
                return Unit
            }
            19 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.cashback_card_reopen_action, composer), null, 0L, 0L, 0L, null, null, 0L, 0,
                        false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            20 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.cashback_card_details, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false,
                        0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            21 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.profile_catalog, composer), null,
                        (composer.j(ColorTheme.LocalColors) as AppColors).accent, 0L, 0L, null,
                        null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262138)
                } else {
                    composer.U()
                }
                return Unit
            }
            22 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.profile_delete, composer), null,
                        (composer.j(ColorTheme.LocalColors) as AppColors).error, 0L, 0L, null,
                        null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262138)
                } else {
                    composer.U()
                }
                return Unit
            }
            23 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.profile_cancel, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            24 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.profile_ok, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            25 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.cashback_card_reapply_cancel, composer), null, 0L, 0L, 0L, null, null, 0L, 0,
                        false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            26 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    // The style from LocalTextStyles is passed, so the mask is 131070, as in
                    // variant 4.
                    n4_2.b(StringResources.stringResource(R.string.cashback_refresh, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0,
                        0, (composer.j(TextStyleFactory.LocalTextStyles) as TextStyles).smallActionLabel, composer, 0, 0, 131070)
                } else {
                    composer.U()
                }
                return Unit
            }
            27 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    n4_2.b(StringResources.stringResource(R.string.cashback_hide, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                return Unit
            }
            28 -> {
                val composer = drawerState as r_2
                val changed = backGesturesEnabled as Int
                if (composer.R(changed and 1, (changed and 0x11) != 16)) {
                    // This builds the operations list from sample data, not from a repository.
                    val operations = CashbackSampleData.operations
                    // Callbacks are remembered once per composition.
                    var onOpen = composer.O()
                    // O() returns n_2.a when the slot holds nothing yet. Only then is a new
                    // callback created and stored with l0. Later recompositions reuse the stored
                    // instance.
                    val empty = n_2.a
                    if (onOpen === empty) {
                        onOpen = ValueSwitchProvider(0)
                        composer.l0(onOpen)
                    }
                    var onToggle = composer.O()
                    if (onToggle === empty) {
                        onToggle = c1_2(13)
                        composer.l0(onToggle)
                    }
                    var onItem = composer.O()
                    if (onItem === empty) {
                        // Variant 29 has no branch of its own, so it reaches the else branch. The
                        // item callback therefore does nothing.
                        onItem = ScreenContentLambda(29)
                        composer.l0(onItem)
                    }
                    // The three callbacks must be read in the same order on every composition,
                    // because each O() call takes the next slot. Reordering them would swap the
                    // remembered instances.
                    operationsList(operations, true, null, false, false, null, 0L, onOpen as qb.a_2, null, null,
                        onToggle as qb.c_2, onItem as f_2, null, null, composer, 12607536, 54, 13164)
                } else {
                    composer.U()
                }
                return Unit
            }
            else -> {
                // Callback that ignores its arguments.
            }
        }
        return Unit
    }
}
