/*
 * Packs many two-argument bodies into one Function2, and the immutable kind field picks the branch
 * in invoke. Most branches take a composer and changed flags, then either build content from
 * drawable and string resources or call composer.U. The rest map their arguments to a value. Kinds
 * 1 and 2 look up values for a class and a type list through cd.l_2, and kind 12 writes a
 * navigation controller's state into a Bundle. Kinds 26 and 28 and the else branch pass
 * two-element arrays to cd.l_2.i, while kinds 7, 8, 21–25 and 27 read a field or forward an Int.
 * Nothing but kind is stored, so an instance can be invoked any number of times.
 */
package app.ui4

import android.os.Bundle
import androidx.compose.foundation.layout.d_2
import app.notifications.NotificationScreens
import app.theme.AppColors
import app.theme.ColorTheme
import app.theme.TextStyleFactory
import app.theme.TextStyles
import com.vffin.browsershell.R
import g3.q_2
import i2.p0_2
import k2.i_2
import l1.c_2
import l1.p_2
import app.dispatch3.i1_2
import app.state2.z0_2
import r4.j0_2
import r4.y_2
import compose.ui.b1_2
import compose.ui.b4_2
import compose.ui.c4
import compose.ui.n4_2
import v2.g_2
import w.k_2
import w.o_2
import w.s_2
import x4.v_2
import z0.r_2

// Lambdas merged into one class; `kind` selects the body that runs.
class ScreenLambda : Function2<Any?, Any?, Any?> {
    /**
     * Fixed at construction and switched on at every call; any value outside 0–28 runs the else
     * branch.
     */
    @JvmField
    val kind: Int

    // This form always builds kind 9, whatever is passed.
    constructor(ignoredKind: Int) {
        kind = 9
    }

    /**
     * Both arguments arrive untyped and each branch casts them as it needs, so a wrong type throws
     * ClassCastException at the cast. Kinds 7, 8, 12, 25, 27 and 28 ignore first, kind 9 reads
     * only first, and kind 10 reads neither.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            0 -> {
                val composer = first as r_2
                val changed = second as Int
                // The composable kinds share this gate: composer.R receives bit 0 of changed and
                // whether the low two bits differ from 2. When it returns true the content is
                // built, otherwise composer.U is called, and the branch returns Unit either way.
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    // Column with 12dp spacing, centred horizontally, its layout node set up inline
                    val measurePolicy = s_2.a(k_2.g(12f), c_2.m, composer, 6)
                    // The hash, the local map and the materialized modifier are read before
                    // composer.e0. They are then passed on after the composer.S branch in the
                    // order measure policy, local map, hash, modifier, and kind 15 repeats this
                    // same sequence.
                    val compositeKeyHash = composer.T.hashCode()
                    val localMap = composer.l()
                    val modifier = p_2.a
                    val materialized = l1.a_2.c(modifier, composer)
                    val factory = i_2.b
                    composer.e0()
                    // composer.S chooses between handing factory to composer.k and calling
                    // composer.o0, and the same flag forces the hash step below.
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.o0()
                    }
                    z0.b_2.B(measurePolicy, i_2.e, composer)
                    z0.b_2.B(localMap, i_2.d, composer)
                    val setCompositeKeyHash = i_2.f
                    // a0.s_2.u runs when composer.S is set or composer.O() differs from the hash
                    // read above; otherwise that step is skipped.
                    if (composer.S || composer.O() != compositeKeyHash) {
                        a0.s_2.u(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    z0.b_2.B(materialized, i_2.c, composer)
                    // The bell drawable goes in with a null description and a modifier built from
                    // d_2.e(modifier, 1.0f) and 140f.
                    cd.d_2.c(jd.b_2.L(R.drawable.notifications_bell, composer, 0), null, d_2.l(d_2.e(modifier, 1.0f), 140f),
                        null, null, 0.0f, composer, 432, 120)
                    // Five string resources follow in a fixed order: lead, cashback, bonus, card,
                    // footnote. Each takes TextStyles.bodyText from LocalTextStyles, and only the
                    // footnote gets a modifier of its own, built by a_2.o with 8f as its second
                    // value.
                    val lead = q8.b_2.I(R.string.notifications_primer_lead, composer)
                    val localTextStyles = TextStyleFactory.LocalTextStyles
                    n4_2.b(lead, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.j(localTextStyles) as TextStyles).bodyText, composer, 0, 0, 131070)
                    n4_2.b(q8.b_2.I(R.string.notifications_primer_cashback, composer), null, 0L, 0L, 0L, null, null, 0L,
                        0, false, 0, 0, (composer.j(localTextStyles) as TextStyles).bodyText, composer, 0, 0, 131070)
                    n4_2.b(q8.b_2.I(R.string.notifications_primer_bonus, composer), null, 0L, 0L, 0L, null, null, 0L, 0,
                        false, 0, 0, (composer.j(localTextStyles) as TextStyles).bodyText, composer, 0, 0, 131070)
                    n4_2.b(q8.b_2.I(R.string.notifications_primer_card, composer), null, 0L, 0L, 0L, null, null, 0L, 0,
                        false, 0, 0, (composer.j(localTextStyles) as TextStyles).bodyText, composer, 0, 0, 131070)
                    n4_2.b(q8.b_2.I(R.string.notifications_primer_footnote, composer),
                        androidx.compose.foundation.layout.a_2.o(modifier, 0.0f, 8f, 0.0f, 0.0f, 13), 0L, 0L, 0L, null,
                        null, 0L, 0, false, 0, 0, (composer.j(localTextStyles) as TextStyles).bodyText, composer, 48, 0,
                        131068)
                    // Each composer.e0 in kinds 0 and 15 is matched by exactly one
                    // composer.p(true) after the children, inside the same branch.
                    composer.p(true)
                } else {
                    composer.U()
                }
                Unit
            }
            1 -> {
                val clazz = first as wb.c_2<*>
                val types = second as List<*>
                // The !! throws NullPointerException when cd.l_2.Y returns null. Kinds 1 and 2
                // differ only in the number given to b0.b_2 and in kind 2 passing its result on.
                val serializers = cd.l_2.Y(tc.a_2.a, types, true)!!
                cd.l_2.M(clazz, serializers, b0.b_2(1, types))
            }
            2 -> {
                val clazz = first as wb.c_2<*>
                val types = second as List<*>
                val serializers = cd.l_2.Y(tc.a_2.a, types, true)!!
                val serializer = cd.l_2.M(clazz, serializers, b0.b_2(2, types))
                // A null result stays null; only a non-null one goes through cd.l_2.C.
                if (serializer != null) cd.l_2.C(serializer) else null
            }
            3 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    // Kind 3 passes 0L where kind 4 passes AppColors.icon, and its drawable and
                    // string differ too.
                    b1_2.a(jd.b_2.L(R.drawable.xmark, composer, 0), q8.b_2.I(R.string.designsystem_sheet_close, composer),
                        d_2.l(p_2.a, 24f), 0L, composer, 384, 8)
                } else {
                    composer.U()
                }
                Unit
            }
            4 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    b1_2.a(jd.b_2.L(R.drawable.arrow_back_1, composer, 0), q8.b_2.I(R.string.profile_back, composer),
                        d_2.l(p_2.a, 24f), (composer.j(ColorTheme.LocalColors) as AppColors).icon, composer, 384, 0)
                } else {
                    composer.U()
                }
                Unit
            }
            5 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    // Kinds 5, 6, 11, 13, 18, 19 and 20 differ only in the string resource. Each
                    // passes null as the second argument and as the style, with the same trailing
                    // numbers.
                    n4_2.b(q8.b_2.I(R.string.profile_delete_title, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false,
                        0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                Unit
            }
            6 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    n4_2.b(q8.b_2.I(R.string.profile_delete_warning, composer), null, 0L, 0L, 0L, null, null, 0L, 0,
                        false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                Unit
            }
            // Kinds 7 and 8 ignore first and return whatever the field chain on second yields.
            7 -> (second as i1_2).a.h()
            8 -> (second as z0_2).d.get()
            9 -> {
                val composer = first as r_2
                // Kind 9 ignores second and passes the composer on together with z0.b_2.E(1).
                NotificationScreens.host(z0.b_2.E(1), composer)
                Unit
            }
            // Kind 10 returns Unit without touching either argument.
            10 -> Unit
            11 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    n4_2.b(q8.b_2.I(R.string.tabs_close_all_title, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false,
                        0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                Unit
            }
            12 -> {
                // Saves the navigation controller's state into a bundle
                val controller = second as y_2
                // The branch reads four parts of navState: the per-key saved stacks, the back
                // queue and the id map here, and the navigator map in the loop below.
                val navState = controller.b
                val backStackStates = navState.m
                val backQueue = navState.f
                val backStackIds = navState.l
                val navigatorNames = ArrayList<String>()
                val navigatorState = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                // No navigator returns state of its own here, so the names list stays empty.
                for (entry in db.c0_2.p0(navState.s.a).entries) {
                    entry.key as String
                    entry.value as j0_2
                }
                // saved stays null until a section has data, and each later section creates it
                // only if it is still null. A controller with nothing to save therefore returns
                // null instead of a bundle.
                var saved: Bundle?
                if (!navigatorNames.isEmpty()) {
                    saved = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                    v_2.w0(navigatorState, "android-support-nav:controller:navigatorState:names", navigatorNames)
                    v_2.t0(saved, "android-support-nav:controller:navigatorState", navigatorState)
                } else {
                    saved = null
                }
                // Each back-queue entry becomes one bundle holding its id, destination id, args
                // and saved state, and the list keeps queue order under the backStack key.
                if (!backQueue.isEmpty()) {
                    if (saved == null) {
                        saved = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                    }
                    val entryStates = ArrayList<Bundle>()
                    for (entry in backQueue as Iterable<r4.i_2>) {
                        val destinationId = entry.b.b.a
                        val id = entry.f
                        val registry = entry.h
                        // When registry.a() returns null it is replaced by a bundle from t.d_2.a,
                        // so the args key is present in every entry.
                        var args: Bundle? = registry.a()
                        val savedState = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                        // savedState is handed to registry.h.s before it is stored under the
                        // saved-state key.
                        registry.h.s(savedState)
                        val entryBundle = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                        v_2.u0("nav-entry-state:id", id, entryBundle)
                        entryBundle.putInt("nav-entry-state:destination-id", destinationId)
                        if (args == null) {
                            args = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                        }
                        v_2.t0(entryBundle, "nav-entry-state:args", args)
                        v_2.t0(entryBundle, "nav-entry-state:saved-state", savedState)
                        entryStates.add(entryBundle)
                    }
                    saved.putParcelableArrayList("android-support-nav:controller:backStack", entryStates)
                }
                if (!backStackIds.isEmpty()) {
                    if (saved == null) {
                        saved = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                    }
                    // Destination ids and ids fill two parallel lists in map order. A null id is
                    // replaced by an empty string, so both lists hold one item per entry. For
                    // example, {5→"a", 7→null} gives [5, 7] and ["a", ""].
                    val destinationIds = IntArray(backStackIds.size)
                    val ids = ArrayList<String>()
                    var index = 0
                    for (entry in backStackIds.entries) {
                        val destinationId = (entry.key as Number).toInt()
                        var id = entry.value as String?
                        destinationIds[index] = destinationId
                        if (id == null) {
                            id = ""
                        }
                        ids.add(id)
                        index++
                    }
                    saved.putIntArray("android-support-nav:controller:backStackDestIds", destinationIds)
                    v_2.w0(saved, "android-support-nav:controller:backStackIds", ids)
                }
                // Each key is added in order to the list under backStackStates, and that key's
                // entries go into a list stored under the prefix plus the key. For example, key
                // home is stored under android-support-nav:controller:backStackStates:home.
                if (!backStackStates.isEmpty()) {
                    if (saved == null) {
                        saved = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                    }
                    val stateIds = ArrayList<String>()
                    for (entry in backStackStates.entries) {
                        val key = entry.key as String
                        val states = entry.value as db.k_2<*>
                        stateIds.add(key)
                        val stateBundles = ArrayList<Bundle>()
                        for (state in states as Iterable<r4.j_2>) {
                            val entryState = state.a
                            val stateBundle = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                            v_2.u0("nav-entry-state:id", entryState.b as String?, stateBundle)
                            stateBundle.putInt("nav-entry-state:destination-id", entryState.a)
                            // Args default to a bundle as in the back queue, but entryState.d is
                            // stored as the saved state as it is, null included.
                            var args = entryState.c as Bundle?
                            if (args == null) {
                                args = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                            }
                            v_2.t0(stateBundle, "nav-entry-state:args", args)
                            v_2.t0(stateBundle, "nav-entry-state:saved-state", entryState.d as Bundle?)
                            stateBundles.add(stateBundle)
                        }
                        val stateKey = "android-support-nav:controller:backStackStates:" + key
                        saved.putParcelableArrayList(stateKey, stateBundles)
                    }
                    v_2.w0(saved, "android-support-nav:controller:backStackStates", stateIds)
                }
                // The flag is written only when controller.e is true. A false value adds nothing
                // and leaves saved null if no earlier section created it.
                if (controller.e) {
                    if (saved == null) {
                        saved = t.d_2.a(*arrayOf<Pair<String, Any?>>())
                    }
                    saved.putBoolean("android-support-nav:controller:deepLinkHandled", controller.e)
                }
                saved
            }
            13 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    n4_2.b(q8.b_2.I(R.string.cashback_bonus_success_title, composer), null, 0L, 0L, 0L, null, null, 0L,
                        0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                Unit
            }
            14 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    // Kind 14 combines the 32 modifier with e0.e_2.a through jd.b_2.r and uses
                    // cashback_profile as the avatar's description.
                    cd.d_2.c(jd.b_2.L(R.drawable.avatar, composer, 0), q8.b_2.I(R.string.cashback_profile, composer),
                        jd.b_2.r(d_2.l(p_2.a, 32f), e0.e_2.a), null, null, 0.0f, composer, 0, 120)
                } else {
                    composer.U()
                }
                Unit
            }
            15 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    // Round box behind the close icon, its layout node set up inline
                    val modifier = p_2.a
                    // The box modifier combines size 40, AppColors.iconBackground and e0.e_2.a.
                    // The xmark inside is 24 as in kind 3, but its description is cashback_close.
                    val background = androidx.compose.foundation.a_2.b(d_2.l(modifier, 40f),
                        (composer.j(ColorTheme.LocalColors) as AppColors).iconBackground, e0.e_2.a)
                    val measurePolicy = o_2.d(c_2.e, false)
                    val compositeKeyHash = composer.T.hashCode()
                    val localMap = composer.l()
                    val materialized = l1.a_2.c(background, composer)
                    val factory = i_2.b
                    composer.e0()
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.o0()
                    }
                    z0.b_2.B(measurePolicy, i_2.e, composer)
                    z0.b_2.B(localMap, i_2.d, composer)
                    val setCompositeKeyHash = i_2.f
                    if (composer.S || composer.O() != compositeKeyHash) {
                        a0.s_2.u(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    z0.b_2.B(materialized, i_2.c, composer)
                    b1_2.a(jd.b_2.L(R.drawable.xmark, composer, 0), q8.b_2.I(R.string.cashback_close, composer),
                        d_2.l(modifier, 24f), 0L, composer, 384, 8)
                    composer.p(true)
                } else {
                    composer.U()
                }
                Unit
            }
            16 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    // Kinds 16 and 17 pass literal text instead of a resource and 6 instead of 0
                    // after the composer. Of the two, only kind 17 also passes
                    // TextStyles.titleText.
                    n4_2.b("Бонус за подключение начислен!",
                        null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
                } else {
                    composer.U()
                }
                Unit
            }
            17 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    n4_2.b("Покупки теперь в аккаунте",
                        null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.j(TextStyleFactory.LocalTextStyles) as TextStyles).titleText, composer, 6, 0, 131070)
                } else {
                    composer.U()
                }
                Unit
            }
            18 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    n4_2.b(q8.b_2.I(R.string.cashback_claimed_title, composer), null, 0L, 0L, 0L, null, null, 0L, 0,
                        false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                Unit
            }
            19 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    n4_2.b(q8.b_2.I(R.string.cashback_withdraw_full_name, composer), null, 0L, 0L, 0L, null, null, 0L,
                        0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                Unit
            }
            20 -> {
                val composer = first as r_2
                val changed = second as Int
                if (composer.R(changed and 1, (changed and 3) != 2)) {
                    n4_2.b(q8.b_2.I(R.string.cashback_withdraw_phone, composer), null, 0L, 0L, 0L, null, null, 0L, 0,
                        false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.U()
                }
                Unit
            }
            // Kinds 21–24 cast second to Int, forward it to one of four p0_2 methods and return
            // that method's result.
            21 -> (first as p0_2).W(second as Int)
            22 -> (first as p0_2).V(second as Int)
            23 -> (first as p0_2).e(second as Int)
            24 -> (first as p0_2).T(second as Int)
            // Kind 25 ignores first, reads d.g.value from second and casts it to c4.
            25 -> (second as b4_2).d.g.value as c4
            26 -> {
                // first must be an i1.c_2. value.b takes the first position, and the second holds
                // v2.c0_2.a applied to value.a with v2.c0_2.b and that scope.
                val values = arrayOfNulls<Any>(2)
                val scope = first as i1.c_2
                val value = second as g_2
                values[0] = value.b
                values[1] = v2.c0_2.a(value.a, v2.c0_2.b, scope)
                cd.l_2.i(*values)
            }
            27 -> (second as g3.l_2).a
            28 -> {
                // Kind 28 puts the point's two floats into the array, a first and then b.
                val values = arrayOfNulls<Float>(2)
                val point = second as g3.p_2
                values[0] = point.a
                values[1] = point.b
                cd.l_2.i(*values)
            }
            else -> {
                // Every kind outside 0–28 lands here, negative ones included. range.a and range.b
                // each go through h3.o_2 and then v2.c0_2.a with saver v2.c0_2.s and the scope
                // taken from first.
                val values = arrayOfNulls<Any>(2)
                val scope = first as i1.c_2
                val range = second as q_2
                val start = range.a
                val startValue = h3.o_2(start)
                val saver = v2.c0_2.s
                values[0] = v2.c0_2.a(startValue, saver, scope)
                val end = range.b
                values[1] = v2.c0_2.a(h3.o_2(end), saver, scope)
                cd.l_2.i(*values)
            }
        }
    }

    /**
     * Keeps kind as passed, which makes this the only constructor that yields a kind other than 9.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
    }
}
