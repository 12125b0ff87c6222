/*
 * Holds top-level helpers: icons built on first use and kept in module fields, two functions that
 * work through a z0.r_2 composer, a check that pairs a page URL with an app link, media-type
 * parsing, referrer extraction, font synthesis, challenge mapping and WebP data-URL encoding. Most
 * helpers stand alone, but parseMediaTypeOrNull wraps parseMediaType and toWebpDataUrl calls
 * isBitmapUsable. Each icon function reads and fills its own mutable field. The two composer
 * functions share one pattern. They build a dirty bitmask from the caller's changed bits, rebuild
 * stored objects only when the relevant bits or comparisons call for it, and finally store a value
 * built from their own arguments in the scope returned by composer.t.
 */
@file:JvmName("SharedUtils")

package shared

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Base64OutputStream
import android.util.DisplayMetrics
import android.view.View
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URI
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException
import java.util.Locale
import app.network.EmptyBodyException
import model.PendingVerification
import session.EmailChallengeDto
import app.coroutines.g2_2
import z0.p2_2

/**
 * Null until bugReportIcon first runs, then holds the built icon; no function here resets it, and
 * the three fields below work the same way for their icons.
 */
@JvmField
var bugReportIconCache: y1.g_2? = null

@JvmField
var expandLessIconCache: y1.g_2? = null

@JvmField
var extraIconCache: y1.g_2? = null

@JvmField
var wifiOffIconCache: y1.g_2? = null

const val DEFAULT_VALUE = 0

/** Collects [effects] while the current lifecycle owner is active and hands each one to [onEffect]. */
fun collectEffects(effects: ec.i_2, onEffect: qb.c_2, composer: z0.r_2, changed: Int) {
    composer.c0(-563923043)
    // Bits 1..2 of dirty describe effects: when the caller left them at zero, composer.h(effects)
    // picks 4 or 2; otherwise the caller's changed value is used as given.
    var dirty = if ((changed and 6) == 0) {
        (if (composer.h(effects)) 4 else 2) or changed
    } else {
        changed
    }
    // Bits 4..5 play the same role for onEffect, giving 32 or 16.
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (composer.h(onEffect)) 32 else 16
    }
    // (dirty and 0x13) equals 18 only when bit 0 is clear and bits 1 and 4 are set, as with the 2
    // and 16 choices above; that passes false to composer.R and leads to the composer.U branch.
    if (composer.R(dirty and 1, (dirty and 0x13) != 18)) {
        val lifecycleOwner = composer.j(m4.c_2.a) as androidx.lifecycle.u_2
        val currentOnEffect = z0.b_2.A(onEffect, composer)
        val invalid = composer.h(lifecycleOwner) or composer.h(effects) or composer.f(currentOnEffect)
        var block = composer.O()
        // The stored block is reused unless lifecycleOwner, effects or currentOnEffect compares as
        // changed, or the stored slot is the same object as z0.n_2.a.
        if (invalid || block === z0.n_2.a) {
            block = g2_2(lifecycleOwner, effects, currentOnEffect, null, 11)
            composer.l0(block)
        }
        z0.b_2.h(effects, lifecycleOwner, block as qb.e_2, composer)
    } else {
        composer.U()
    }
    // Runs after either branch and uses the caller's original changed value, not dirty.
    val scope = composer.t()
    if (scope != null) {
        scope.d = af.e_2(changed, 14, effects, onEffect)
    }
}

/** Vertical lazy list layout driven by [state]. */
fun lazyVerticalList(
    changed: Int,
    changed1: Int,
    horizontalAlignment: l1.d_2,
    modifier: l1.s_2,
    overscrollEffect: q.h_2,
    content: qb.c_2,
    flingBehavior: s.l0_2,
    verticalArrangement: w.j_2,
    contentPadding: w.s0,
    state: y.q_2,
    composer: z0.r_2,
    userScrollEnabled: Boolean,
) {
    composer.c0(924924659)
    // Each parameter owns a two-bit group in dirty, filled only when the caller left it at zero:
    // the higher value (4, 32, 256 and so on) when the composer comparison reports a difference,
    // else the lower one.
    var dirty = if ((changed and 6) == 0) {
        (if (composer.f(modifier)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (composer.f(state)) 32 else 16
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or if (composer.f(contentPadding)) 256 else 128
    }
    if ((changed and 0xc00) == 0) {
        // The groups at 0xc00 and 0x6000 compare the constants false and true rather than any
        // parameter.
        dirty = dirty or if (composer.g(false)) 2048 else 1024
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or if (composer.g(true)) 16384 else 8192
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or if (composer.f(flingBehavior)) 131072 else 65536
    }
    if ((changed and 0x180000) == 0) {
        dirty = dirty or if (composer.g(userScrollEnabled)) 1048576 else 524288
    }
    if ((changed and 0xc00000) == 0) {
        dirty = dirty or if (composer.f(overscrollEffect)) 8388608 else 4194304
    }
    if ((changed and 0x6000000) == 0) {
        // This group is forced on without any comparison and is cleared again by dirtyMasked
        // below.
        dirty = dirty or 0x2000000
    }
    if ((changed and 0x30000000) == 0) {
        dirty = dirty or if (composer.f(horizontalAlignment)) 536870912 else 268435456
    }
    // dirty1 holds verticalArrangement in its low group, always ORs in 0x1b0, and adds the content
    // group at 0xc00.
    var dirty1 = (if ((changed1 and 6) == 0) changed1 or (if (composer.f(verticalArrangement)) 4 else 2) else changed1) or 0x1b0
    if ((changed1 and 0xc00) == 0) {
        dirty1 = dirty1 or if (composer.h(content)) 2048 else 1024
    }
    // 306783378 is 0x12492492, so the condition is false only when the masked dirty equals that
    // value and the masked dirty1 equals 1170 (0x492); then only composer.U runs.
    if (composer.R(dirty and 1, (0x12492493 and dirty) != 306783378 || (dirty1 and 0x493) != 1170)) {
        composer.W()
        if ((changed and 1) != 0 && !composer.A()) {
            composer.U()
        }
        // 0xf1ffffff clears bits 25..27, removing the group that was forced on earlier.
        val dirtyMasked = dirty and 0xf1ffffff.toInt()
        composer.q()
        // Shifting right by 3 and masking with 0xe moves the state group into bits 1..3, so the
        // low-position tests below can be reused for it.
        val shifted = dirtyMasked shr 3
        val stateBits = shifted and 0xe
        val providerBits = stateBits or ((dirty1 shr 6) and 0x70)
        val currentContent = z0.b_2.A(content, composer)
        // Worked example: a state group of 32 becomes 4, and (providerBits and 6) == 4 marks it
        // invalid without calling composer.f; a group of 16 becomes 2, 2 xor 6 is 4, not above 4,
        // so it stays valid and composer.f is never called.
        val providerInvalid = ((providerBits and 0xe) xor 6) > 4 && composer.f(state) || (providerBits and 6) == 4
        var providerSlot = composer.O()
        val empty = z0.n_2.a
        // The provider is rebuilt only on a state change or an empty slot: two z0.d1_2 holders
        // start at Int.MAX_VALUE, and both the latest content and the provider state are wrapped
        // with z0.u0_2.d as their second argument.
        if (providerInvalid || providerSlot === empty) {
            val intervals = y.c_2()
            intervals.a = z0.d1_2(Int.MAX_VALUE)
            intervals.b = z0.d1_2(Int.MAX_VALUE)
            val stateClass = p2_2::class.java
            val neverEqual = z0.u0_2.d
            val latestContent = z0.b_2.s(a0.e0_2(currentContent, 25), neverEqual)
            val providerState = z0.b_2.s(a1.l0_2(latestContent, state, intervals, 18), neverEqual)
            providerSlot = ae.a_2(0, 5, stateClass, providerState, "value", "getValue()Ljava/lang/Object;")
            composer.l0(providerSlot)
        }
        val itemProvider = providerSlot as wb.g_2
        val shifted9 = dirtyMasked shr 9
        val semanticsBits = stateBits or (shifted9 and 0x70)
        // The semantics object depends on the state group and on the group that compared the
        // constant true, so either one rebuilds it through y.d_2(state).
        val stateInvalid = ((semanticsBits and 0xe) xor 6) > 4 && composer.f(state) || (semanticsBits and 6) == 4
        val reverseInvalid = ((semanticsBits and 0x70) xor 0x30) > 32 && composer.g(true) || (semanticsBits and 0x30) == 32
        var semanticsSlot = composer.O()
        if (reverseInvalid || stateInvalid || semanticsSlot === empty) {
            semanticsSlot = y.d_2(state)
            composer.l0(semanticsSlot)
        }
        val semanticState = semanticsSlot as a0.x0_2
        var scopeSlot = composer.O()
        // The coroutine scope is created only when the slot is empty and is never rebuilt for
        // argument changes.
        if (scopeSlot === empty) {
            scopeSlot = z0.b_2.p(composer)
            composer.l0(scopeSlot)
        }
        val coroutineScope = scopeSlot as bc.z_2
        val graphicsContext = composer.j(l2.l1_2.g) as s1.s_2
        // a0.s1_2.a is used when the Boolean read from l2.l1_2.v is false; otherwise the scheduler
        // is null.
        val prefetchScheduler: a0.m0_2? = if (!(composer.j(l2.l1_2.v) as Boolean)) {
            a0.s1_2.a
        } else {
            null
        }
        val shifted18 = dirty1 shl 18
        // Repacks groups from dirtyMasked and dirty1 into one layout so that each test below
        // checks one two-bit group; for example, dirty1's low group shifted left by 27 lands in
        // 0x70000000 for verticalArrangement.
        val measureBits = (dirtyMasked and 0xfff0) or (shifted9 and 0x380000) or (shifted18 and 0x1c00000) or
            (shifted18 and 0xe000000) or ((dirty1 shl 27) and 0x70000000)
        val measureInvalid = (((measureBits and 0x70) xor 0x30) > 32 && composer.f(state) || (measureBits and 0x30) == 32) or
            (((measureBits and 0x380) xor 0x180) > 256 && composer.f(contentPadding) || (measureBits and 0x180) == 256) or
            (((measureBits and 0x1c00) xor 0xc00) > 2048 && composer.g(false) || (measureBits and 0xc00) == 2048) or
            (((0xe000 and measureBits) xor 0x6000) > 16384 && composer.g(true) || (measureBits and 0x6000) == 16384) or
            composer.d(0) or
            (((measureBits and 0x380000) xor 0x180000) > 1048576 && composer.f(horizontalAlignment) || (measureBits and 0x180000) == 1048576) or
            (((measureBits and 0x1c00000) xor 0xc00000) > 8388608 && composer.f(null))
        // The terms are joined with the non-short-circuit or, so every term runs on each pass, and
        // graphicsContext and prefetchScheduler are always compared.
        val policyInvalid = (((measureBits and 0xe000000) xor 0x6000000) > 67108864 && composer.f(null)) or measureInvalid or
            (((measureBits and 0x70000000) xor 0x30000000) > 536870912 && composer.f(verticalArrangement) || (measureBits and 0x30000000) == 536870912) or
            composer.f(graphicsContext) or composer.f(prefetchScheduler)
        var policySlot = composer.O()
        if (policyInvalid || policySlot === empty) {
            policySlot = y.k_2(state, contentPadding, itemProvider, verticalArrangement, coroutineScope, graphicsContext, prefetchScheduler, horizontalAlignment)
            composer.l0(policySlot)
        }
        val measurePolicy = policySlot as a0.h0_2
        val orientation = s.z0_2.Vertical
        val beyondBoundsModifier: l1.s_2
        // Both branches bracket their work with composer.a0, under distinct keys, and
        // composer.p(false); only the enabled branch reads and may write a slot, falling back to
        // l1.p_2.a otherwise.
        if (userScrollEnabled) {
            composer.a0(-2077085864)
            val beyondBoundsStateInvalid = ((shifted and 0xe) xor 6) > 4 && composer.f(state) || (shifted and 6) == 4
            val beyondBoundsInvalid = composer.d(0) or beyondBoundsStateInvalid
            var beyondBoundsSlot = composer.O()
            if (beyondBoundsInvalid || beyondBoundsSlot === empty) {
                beyondBoundsSlot = y.e_2(state)
                composer.l0(beyondBoundsSlot)
            }
            beyondBoundsModifier = androidx.compose.foundation.lazy.layout.a_2.a(beyondBoundsSlot as y.e_2, state.o_3, orientation)
            composer.p(false)
        } else {
            composer.a0(-2076657041)
            composer.p(false)
            beyondBoundsModifier = l1.p_2.a
        }
        // The modifier chain applies modifier, state.l, state.m, the wrapper from
        // lazy.layout.a_2.b, beyondBoundsModifier and state.n.i, then wraps the result with the
        // scroll arguments before passing it with the provider, state.p and the measure policy.
        a0.k0_2.a(
            itemProvider,
            androidx.compose.foundation.a_2.k(
                androidx.compose.foundation.lazy.layout.a_2.b(
                    modifier.g(state.l).g(state.m),
                    itemProvider,
                    semanticState,
                    orientation,
                    userScrollEnabled,
                ).g(beyondBoundsModifier).g(state.n.i),
                state,
                orientation,
                userScrollEnabled,
                flingBehavior,
                state.g,
                false,
                overscrollEffect,
                null,
            ),
            state.p,
            measurePolicy,
            composer,
            0,
        )
    } else {
        composer.U()
    }
    // Like collectEffects, this stores the original changed and changed1, not the computed dirty
    // values.
    val scope = composer.t()
    if (scope != null) {
        scope.d = y.b_2(modifier, state, contentPadding, flingBehavior, userScrollEnabled, overscrollEffect, horizontalAlignment, verticalArrangement, content, changed, changed1)
    }
}

/**
 * Returns true when [link] is an Ozon or Wildberries app link that points to an auth screen
 * while the page at [pageUrl] is a plain https page of the same marketplace.
 */
fun isMarketplaceAuthLink(link: String, pageUrl: String?, isEnabled: Boolean, isAllowed: Boolean): Boolean {
    // Disabled flags or a missing page URL return false before any parsing.
    if (!isEnabled || !isAllowed || pageUrl == null) return false
    // runCatching turns an unparsable URI into null, which yields false instead of an exception.
    val page = runCatching { URI(pageUrl) }.getOrNull() ?: return false
    val target = runCatching { URI(link) }.getOrNull() ?: return false
    // Only https pages on the default port (-1 when absent, or an explicit 443) qualify, and user
    // info in either URI rejects the pair.
    if (page.scheme != "https" || page.port !in setOf(-1, 443) || page.userInfo != null || target.userInfo != null) {
        return false
    }
    val host = page.host?.lowercase(Locale.ROOT) ?: return false
    val scheme = target.scheme?.lowercase(Locale.ROOT) ?: return false
    val segments = listOfNotNull(target.host) + (target.path ?: "").split('/')
    val hasAuthSegment = segments.any {
        it.lowercase(Locale.ROOT) in setOf("auth", "login", "signin", "authorization", "authentication", "ozonid")
    }
    // && binds tighter than ||, so for the first host family the first scheme alone is enough,
    // while the other three schemes also need an auth segment; hosts must match exactly or end
    // with a dot-prefixed suffix, so a bare name that merely ends with the domain fails.
    return if (host == "ozon.ru" || host.endsWith(".ozon.ru")) {
        scheme == "ozonid" || scheme in setOf("ozon", "ozonapp", "ozonru") && hasAuthSegment
    } else {
        (host == "wb.ru" || host.endsWith(".wb.ru") || host == "wildberries.ru" || host.endsWith(".wildberries.ru")) &&
            scheme in setOf("wildberries", "wb", "wbx") && hasAuthSegment
    }
}

fun emptyRangeMessage(from: Number, until: Number): String = "Random range is empty: [$from, $until)."

fun displayMetricsOf(context: Context): DisplayMetrics = context.resources.displayMetrics

/** Parses a media type such as `text/plain; charset=utf-8`, throwing [IllegalArgumentException] if malformed. */
fun String.parseMediaType(): uc.w_2 {
    // The type/subtype match must start at index 0 but need not reach the end; parameter parsing
    // continues from where it stops.
    val typeSubtype = uc.w_2.d.matcher(this)
    require(typeSubtype.lookingAt()) { "No subtype found for: \"$this\"" }
    // the type is computed but not kept
    typeSubtype.group(1).lowercase(Locale.US)
    val subtype = typeSubtype.group(2).lowercase(Locale.US)

    val parameterNamesAndValues = ArrayList<String?>()
    val parameter = uc.w_2.e.matcher(this)
    var start = typeSubtype.end()
    while (start < length) {
        // region plus lookingAt anchors each match at start, so text the pattern does not match
        // throws instead of being skipped.
        parameter.region(start, length)
        require(parameter.lookingAt()) {
            "Parameter is not formatted correctly: \"${substring(start)}\" for: \"$this\""
        }

        val name = parameter.group(1)
        // A match without a name group advances past the consumed text and adds nothing to the
        // list.
        if (name == null) {
            start = parameter.end()
            continue
        }

        val token = parameter.group(2)
        // A value comes from group 2 or, when that is absent, group 3; a single-quoted token is
        // unwrapped only when longer than 2 chars, so 'abc' becomes abc while '' stays as two
        // quote characters.
        val value = when {
            token == null -> parameter.group(3)
            token.startsWith("'") && token.endsWith("'") && token.length > 2 -> token.substring(1, token.length - 1)
            else -> token
        }

        // Names and values alternate in one flat list, so entry 2k is a name and 2k+1 its value;
        // repeated names are all kept in order.
        parameterNamesAndValues += name
        parameterNamesAndValues += value
        start = parameter.end()
    }

    return uc.w_2(this, subtype, parameterNamesAndValues.toTypedArray())
}

/**
 * Returns the stored icon when present; otherwise it draws the path once, stores the result in
 * bugReportIconCache through also, and later calls skip construction.
 */
fun bugReportIcon(): y1.g_2 {
    bugReportIconCache?.let { return it }
    val builder = y1.f_2("Outlined.BugReport", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
    val fill = s1.j0_2(s1.o_2.b)
    val path = kotlin.jvm.internal.a0_2(3, false)
    path.k(20.0f, 8.0f)
    path.h(-2.81f)
    path.f(-0.45f, -0.78f, -1.07f, -1.45f, -1.82f, -1.96f)
    path.i(17.0f, 4.41f)
    path.i(15.59f, 3.0f)
    path.j(-2.17f, 2.17f)
    path.e(12.96f, 5.06f, 12.49f, 5.0f, 12.0f, 5.0f)
    path.m(-0.96f, 0.06f, -1.41f, 0.17f)
    path.i(8.41f, 3.0f)
    path.i(7.0f, 4.41f)
    path.j(1.62f, 1.63f)
    path.e(7.88f, 6.55f, 7.26f, 7.22f, 6.81f, 8.0f)
    path.i(4.0f, 8.0f)
    path.p(2.0f)
    path.h(2.09f)
    path.f(-0.05f, 0.33f, -0.09f, 0.66f, -0.09f, 1.0f)
    path.p(1.0f)
    path.i(4.0f, 12.0f)
    path.p(2.0f)
    path.h(2.0f)
    path.p(1.0f)
    path.f(0.0f, 0.34f, 0.04f, 0.67f, 0.09f, 1.0f)
    path.i(4.0f, 16.0f)
    path.p(2.0f)
    path.h(2.81f)
    path.f(1.04f, 1.79f, 2.97f, 3.0f, 5.19f, 3.0f)
    path.m(4.15f, -1.21f, 5.19f, -3.0f)
    path.i(20.0f, 18.0f)
    path.p(-2.0f)
    path.h(-2.09f)
    path.f(0.05f, -0.33f, 0.09f, -0.66f, 0.09f, -1.0f)
    path.p(-1.0f)
    path.h(2.0f)
    path.p(-2.0f)
    path.h(-2.0f)
    path.p(-1.0f)
    path.f(0.0f, -0.34f, -0.04f, -0.67f, -0.09f, -1.0f)
    path.i(20.0f, 10.0f)
    path.i(20.0f, 8.0f)
    path.d()
    path.k(16.0f, 12.0f)
    path.p(3.0f)
    path.f(0.0f, 0.22f, -0.03f, 0.47f, -0.07f, 0.7f)
    path.j(-0.1f, 0.65f)
    path.j(-0.37f, 0.65f)
    path.f(-0.72f, 1.24f, -2.04f, 2.0f, -3.46f, 2.0f)
    path.m(-2.74f, -0.77f, -3.46f, -2.0f)
    path.j(-0.37f, -0.64f)
    path.j(-0.1f, -0.65f)
    path.e(8.03f, 15.48f, 8.0f, 15.23f, 8.0f, 15.0f)
    path.p(-4.0f)
    path.f(0.0f, -0.23f, 0.03f, -0.48f, 0.07f, -0.7f)
    path.j(0.1f, -0.65f)
    path.j(0.37f, -0.65f)
    path.f(0.3f, -0.52f, 0.72f, -0.97f, 1.21f, -1.31f)
    path.j(0.57f, -0.39f)
    path.j(0.74f, -0.18f)
    path.f(0.31f, -0.08f, 0.63f, -0.12f, 0.94f, -0.12f)
    path.f(0.32f, 0.0f, 0.63f, 0.04f, 0.95f, 0.12f)
    path.j(0.68f, 0.16f)
    path.j(0.61f, 0.42f)
    path.f(0.5f, 0.34f, 0.91f, 0.78f, 1.21f, 1.31f)
    path.j(0.38f, 0.65f)
    path.j(0.1f, 0.65f)
    path.f(0.04f, 0.22f, 0.07f, 0.47f, 0.07f, 0.69f)
    path.p(1.0f)
    path.d()
    path.k(10.0f, 14.0f)
    path.h(4.0f)
    path.p(2.0f)
    path.h(-4.0f)
    path.d()
    path.k(10.0f, 10.0f)
    path.h(4.0f)
    path.p(2.0f)
    path.h(-4.0f)
    path.d()
    y1.f_2.a(builder, path.a, fill)
    return builder.b().also { bugReportIconCache = it }
}

fun expandLessIcon(): y1.g_2 {
    expandLessIconCache?.let { return it }
    val builder = y1.f_2("Outlined.ExpandLess", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
    val fill = s1.j0_2(s1.o_2.b)
    // Unlike the other icons, the path nodes are added to a list directly instead of through a
    // builder object.
    val nodes = ArrayList<Any>(32)
    nodes.add(y1.o_2(12.0f, 8.0f))
    nodes.add(y1.v_2(-6.0f, 6.0f))
    nodes.add(y1.v_2(1.41f, 1.41f))
    nodes.add(y1.n_2(12.0f, 10.83f))
    nodes.add(y1.v_2(4.59f, 4.58f))
    nodes.add(y1.n_2(18.0f, 14.0f))
    nodes.add(y1.v_2(-6.0f, -6.0f))
    nodes.add(y1.k_2.c)
    y1.f_2.a(builder, nodes, fill)
    return builder.b().also { expandLessIconCache = it }
}

/** Reads the referrer and its domain from the intent extras. */
fun referrerInfo(intent: Intent, config: w9.b_2): LinkedHashMap<String, Any> {
    val properties = LinkedHashMap<String, Any>()
    try {
        // A Uri extra that has a host wins: both keys are set and the method returns at once.
        val referrer = intent.getParcelableExtra<Uri>("android.intent.extra.REFERRER")
        val referrerName = intent.getStringExtra("android.intent.extra.REFERRER_NAME")
        if (referrer != null) {
            properties["\$referrer"] = referrer.toString()
            val host = referrer.host
            if (host != null) {
                properties["\$referring_domain"] = host
                return properties
            }
        }
        // Reached when there is no Uri extra or it has no host; the name then overwrites any
        // $referrer already taken from the Uri.
        if (referrerName != null) {
            properties["\$referrer"] = referrerName
            // A parse failure is reported through config.y.u and leaves only $referrer set.
            val uri = try {
                Uri.parse(referrerName)
            } catch (e: Throwable) {
                config.y.u("Error parsing string: $referrerName. Exception: $e.")
                null
            }
            uri?.host?.let { properties["\$referring_domain"] = it }
        }
        return properties
    } catch (e: Throwable) {
        config.y.u("Error reading referrer info from Intent extras: $e.")
        return properties
    }
}

/**
 * Built on the first call and stored in wifiOffIconCache, like the other icon functions.
 */
fun wifiOffIcon(): y1.g_2 {
    wifiOffIconCache?.let { return it }
    val builder = y1.f_2("Outlined.WifiOff", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
    val fill = s1.j0_2(s1.o_2.b)
    val path = kotlin.jvm.internal.a0_2(3, false)
    path.k(21.0f, 11.0f)
    path.j(2.0f, -2.0f)
    path.f(-3.73f, -3.73f, -8.87f, -5.15f, -13.7f, -4.31f)
    path.j(2.58f, 2.58f)
    path.f(3.3f, -0.02f, 6.61f, 1.22f, 9.12f, 3.73f)
    path.d()
    path.k(19.0f, 13.0f)
    path.f(-1.08f, -1.08f, -2.36f, -1.85f, -3.72f, -2.33f)
    path.j(3.02f, 3.02f)
    path.j(0.7f, -0.69f)
    path.d()
    path.k(9.0f, 17.0f)
    path.j(3.0f, 3.0f)
    path.j(3.0f, -3.0f)
    path.f(-1.65f, -1.66f, -4.34f, -1.66f, -6.0f, 0.0f)
    path.d()
    path.k(3.41f, 1.64f)
    path.i(2.0f, 3.05f)
    path.i(5.05f, 6.1f)
    path.e(3.59f, 6.83f, 2.22f, 7.79f, 1.0f, 9.0f)
    path.j(2.0f, 2.0f)
    path.f(1.23f, -1.23f, 2.65f, -2.16f, 4.17f, -2.78f)
    path.j(2.24f, 2.24f)
    path.e(7.79f, 10.89f, 6.27f, 11.74f, 5.0f, 13.0f)
    path.j(2.0f, 2.0f)
    path.f(1.35f, -1.35f, 3.11f, -2.04f, 4.89f, -2.06f)
    path.j(7.08f, 7.08f)
    path.j(1.41f, -1.41f)
    path.i(3.41f, 1.64f)
    path.d()
    y1.f_2.a(builder, path.a, fill)
    return builder.b().also { wifiOffIconCache = it }
}

fun View.hasAliveViewTreeObserver(): Boolean {
    val observer = viewTreeObserver
    // Rejects both a null observer and one that is no longer alive.
    return observer != null && observer.isAlive
}

/**
 * Requires a bitmap that is not recycled and has width and height above zero.
 */
fun isBitmapUsable(bitmap: Bitmap): Boolean = !bitmap.isRecycled && bitmap.width > 0 && bitmap.height > 0

/**
 * Only IllegalArgumentException becomes null; any other exception from parseMediaType propagates.
 */
fun String.parseMediaTypeOrNull(): uc.w_2? = try {
    parseMediaType()
} catch (_: IllegalArgumentException) {
    null
}

/** Applies weight and style synthesis to [typeface] when the loaded [font] does not match the request. */
fun applyFontSynthesis(synthesis: Int, typeface: Any, font: z2.y_2, requestedWeight: z2.s_2, requestedStyle: Int): Any {
    // Values that are not platform Typeface objects are returned untouched.
    if (typeface !is Typeface) return typeface

    // Weight is synthesized only when bit 1 is set, the font weight differs from the request, the
    // request compares at or above z2.s_2.d, and the font's own weight value is below that of
    // z2.s_2.d.
    val synthesizeWeight = (synthesis and 1) != 0 && font.a != requestedWeight &&
        requestedWeight.a(z2.s_2.d) >= 0 && font.a.a < z2.s_2.d.a
    // Style uses bit 2, and any non-zero requested style triggers it, but only 1 gives italic:
    // synthesis 2 with style 1 yields italic true.
    val synthesizeStyle = (synthesis and 2) != 0 && requestedStyle != 0

    if (!synthesizeStyle && !synthesizeWeight) return typeface

    // When only style is synthesized the font's own weight is kept; when only weight is, italic is
    // false.
    val weight = if (synthesizeWeight) requestedWeight.a else font.a.a
    val italic = if (synthesizeStyle) requestedStyle == 1 else false
    return Typeface.create(typeface, weight, italic)
}

/**
 * Maps the challenge to a pending verification.
 *
 * @throws EmptyBodyException if the code length is not within 4..8 or the time record is not an ISO-8601 offset date-time.
 */
@Throws(EmptyBodyException::class)
fun EmailChallengeDto.toPendingVerification(): PendingVerification {
    // The cpo text must parse as an integer from 4 to 8: 6 passes, while 10 or non-numeric text
    // throws EmptyBodyException.
    val codeLength = cpo.asText().toIntOrNull()?.takeIf { it in 4..8 } ?: throw EmptyBodyException()
    // The record needs an explicit offset; a local date-time without one fails to parse and is
    // rethrown as EmptyBodyException, and a valid record becomes epoch milliseconds.
    val validUntil = try {
        OffsetDateTime.parse(timeRecord).toInstant().toEpochMilli()
    } catch (_: DateTimeParseException) {
        throw EmptyBodyException()
    }
    return PendingVerification(codeLength, 24, validUntil, ucid)
}

/** Encodes [bitmap] as a base64 WebP data URL, or returns null if the bitmap cannot be compressed. */
@Throws(IOException::class)
fun toWebpDataUrl(bitmap: Bitmap): String? {
    if (!isBitmapUsable(bitmap)) return null
    val sdkInt = Build.VERSION.SDK_INT
    // API 30 and above use WEBP_LOSSY; older levels use the plain WEBP constant.
    val format = if (sdkInt >= 30) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP
    if (!isBitmapUsable(bitmap)) return null

    val webpLossy = if (sdkInt >= 30) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP
    val webpLossless = if (sdkInt >= 30) Bitmap.CompressFormat.WEBP_LOSSLESS else Bitmap.CompressFormat.WEBP
    // With the format chosen above, the extension resolves to webp on every API level.
    val extension = when (format) {
        Bitmap.CompressFormat.JPEG -> "jpeg"
        Bitmap.CompressFormat.PNG -> "png"
        Bitmap.CompressFormat.WEBP -> "webp"
        else -> if (format == webpLossy || format == webpLossless) "webp" else "jpeg"
    }

    // The buffer starts at one twelfth of the pixel count, with a floor of 4096: 100 x 100 gives
    // 833, raised to 4096, and 1000 x 1000 gives 83333; the Long product keeps width times height
    // from overflowing Int.
    val initialSize = (bitmap.width.toLong() * bitmap.height / 12).coerceAtLeast(4096L)
    return ByteArrayOutputStream(initialSize.toInt()).use { output ->
        output.write("data:image/$extension;base64,".toByteArray(Charsets.UTF_8))
        // NO_CLOSE lets closing the encoder flush its last base64 block and padding while output
        // stays open for toString; NO_WRAP keeps the text on one line, and compression quality is
        // 30.
        Base64OutputStream(output, Base64.NO_CLOSE or Base64.NO_WRAP).use { bitmap.compress(format, 30, it) }
        // The prefix and base64 text are both ASCII, so decoding the whole buffer as US-ASCII
        // loses nothing.
        output.toString("US-ASCII")
    }
}
