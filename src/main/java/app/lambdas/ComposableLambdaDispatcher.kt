/*
 * Dispatches a two-argument call to one of the bodies in invoke, chosen by the caseIndex fixed at
 * construction, so one class can act as many small function values. The branches fall into a few
 * groups. Saver bodies turn state holders into lists, maps or wrapped values for a SaveScope. Fold
 * steps over ExecutionContext elements count, join, merge or collect thread-local elements. One
 * branch compares two PostHogEvent values, and composable bodies either render an icon or text
 * through a ComposeContext or skip their group. Each branch casts its untyped arguments itself,
 * and the only state that outlives a call is the icon caches some branches fill on first use.
 */
package app.lambdas

import bookmarks.Bookmark
import com.posthog.PostHogEvent
import com.vffin.browsershell.R
import execution.CombinedContextNode
import execution.ContextElement
import execution.EmptyContext
import execution.ExecutionContext
import execution.Interceptor
import execution.InterceptorKey
import gestures.ScrollOrientation
import graphics.Palette
import graphics.SolidFill
import helpers.Helpers
import app.compose.TextFieldValue
import material.IconComposables
import compose.ui.Text
import navigation.BackArrowIcon
import pager.PagerScrollState
import painting.ResourceLoader
import runtime.ChangedFlags
import runtime.ComposeContext
import runtime.FloatState
import runtime.MutableValue
import runtime.MutationPolicy
import runtime.SnapshotStateValue
import saveable.EntryRegistry
import saveable.SaveScope
import saveable.StateHolderRegistry
import screens.ScreenContent
import shared.CancelIcon
import app.webview.MathUtils
import sheet.SheetIcons
import snapshot.SnapshotMutableValue
import strings.StringResources
import textfield.TextFieldScroller
import textsaver.SelectionRange
import textsaver.TextSavers
import app.theme.AppColors
import theme.AppTypography
import theme.ColorLocals
import theme.TypographyLocals
import threadcontext.ThreadLocalElement
import threadcontext.ThreadState
import ui.Modifier
import vector.VectorBuilder
import vector.VectorDefaults

/** Shared body of several small two-argument lambdas, selected by [caseIndex]. */
class ComposableLambdaDispatcher(@JvmField val caseIndex: Int) : Function2<Any?, Any?, Any?> {

    // The first argument is not used.
    constructor(ignored: Int, caseIndex: Int) : this(caseIndex)

    /**
     * A branch given an argument of the wrong type fails its cast with ClassCastException. Every
     * caseIndex outside 0 to 28, negatives included, falls to the else branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (caseIndex) {
            0 -> {
                // The saved map is returned only when it has entries, so an empty save yields null
                // rather than an empty map.
                val saver = p1 as SaveScope; val states = p2 as SavedStateHolder; return states.performSave().let { map -> if (map.isEmpty()) null else map }
            }
            1 -> {
                // Produces a two-element list: the saved text first, then the saved selection,
                // each encoded with its own saver through the same scope.
                val saver = p1 as SaveScope; val text = p2 as TextFieldValue; return Helpers.arrayListOfAll(TextSavers.save(text.text, TextSavers.annotatedStringSaver, saver), TextSavers.save(SelectionRange(text.selection), TextSavers.textRangeSaver, saver))
            }
            2 -> {
                // The offset fraction is clamped to the range -0.5 to 0.5 before saving, so an
                // offset of 0.7 is stored as 0.5. The list order is current page, offset, page
                // count.
                val scope = p1 as SaveScope; val transformState = p2 as PagerScrollState; return Helpers.listOfAll(transformState.currentPage(), MathUtils.coerceIn((transformState.scrollPosition.offsetFractionState as FloatState).floatValue(), -0.5f, 0.5f), transformState.pageCount())
            }
            3 -> {
                // Returns the incoming flag unchanged and ignores the element.
                val lastFallback = p1 as Boolean; val element = p2 as ContextElement; return lastFallback
            }
            4, 5 -> {
                // Both case numbers share this body and add the element to the accumulated
                // context.
                return (p1 as ExecutionContext).plus(p2 as ContextElement)
            }
            6 -> {
                val previous = p1 as PostHogEvent; val lastEvent = p2 as PostHogEvent
                // Events with different distinct ids never match, whatever their properties hold.
                if (previous.distinctId != lastEvent.distinctId) return false
                // Compares the session id property of both events after a safe cast to String. Two
                // events that both lack it, or both hold a non-string value, compare as null to
                // null and therefore match.
                return previous.properties?.get("\$session_id") as? String == lastEvent.properties?.get("\$session_id") as? String
            }
            7 -> {
                // Draws the back-arrow painter at size 24 only when shouldExecute returns true,
                // and otherwise calls skipToGroupEnd. The arguments are bit 0 of the flags and
                // whether the low two bits differ from 2, so flags 2 give (0, false) and flags 3
                // give (1, true).
                val photoIndex = p1 as ComposeContext; val index = p2 as Int; if (photoIndex.shouldExecute(index and 1, index and 3 != 2)) IconComposables.PainterIcon(ResourceLoader.painter(R.drawable.arrow_back, photoIndex, 0), StringResources.get(R.string.auth_back, photoIndex), androidx.compose.foundation.layout.d_2.l(Modifier.Companion, 24), 0L, photoIndex, 384, 8) else photoIndex.skipToGroupEnd(); return Unit
            }
            8 -> {
                // The incoming flags are cast but not used; the content always gets
                // ChangedFlags.update(1).
                val scrollState = p1 as ComposeContext; p2 as Int; ScreenContent.render(ChangedFlags.update(1), scrollState); return Unit
            }
            9 -> {
                // Renders a fixed text literal in the body style taken from the current
                // typography. The same flag test as the other composable branches decides whether
                // to render or skip.
                val popupPositionProvider = p1 as ComposeContext; val index = p2 as Int; if (popupPositionProvider.shouldExecute(index and 1, index and 3 != 2)) Text.render("Покупка засчитана!", null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, (popupPositionProvider.consume(TypographyLocals.current) as AppTypography).bodyStyle, popupPositionProvider, 6, 0, 131070) else popupPositionProvider.skipToGroupEnd(); return Unit
            }
            10 -> {
                // Shows the sheet close icon with its localized description.
                val modifier = p1 as ComposeContext; val verticalAlignment = p2 as Int; if (modifier.shouldExecute(verticalAlignment and 1, verticalAlignment and 3 != 2)) IconComposables.VectorIcon(SheetIcons.close(), StringResources.get(R.string.designsystem_sheet_close, modifier), null, 0L, modifier, 0, 12) else modifier.skipToGroupEnd(); return Unit
            }
            11 -> {
                // Same body as case 10: a sheet close icon, rendered or skipped on the same flag
                // test.
                val command = p1 as ComposeContext; val index = p2 as Int; if (command.shouldExecute(index and 1, index and 3 != 2)) IconComposables.VectorIcon(SheetIcons.close(), StringResources.get(R.string.designsystem_sheet_close, command), null, 0L, command, 0, 12) else command.skipToGroupEnd(); return Unit
            }
            12 -> {
                // Unlike case 8, the content is rendered with 0 as its flags, and only when the
                // flag test passes.
                val notificationPrefs = p1 as ComposeContext; val index = p2 as Int; if (notificationPrefs.shouldExecute(index and 1, index and 3 != 2)) ScreenContent.render(0, notificationPrefs) else notificationPrefs.skipToGroupEnd(); return Unit
            }
            13 -> {
                // Saves the scroller as a two-element list: the current offset, then whether the
                // orientation is Vertical.
                val rtl = p1 as SaveScope; val position = p2 as TextFieldScroller; return Helpers.listOfAll(position.offset.floatValue(), position.orientation.value == ScrollOrientation.Vertical)
            }
            14 -> {
                // Counting step for a fold that ignores the element, so an accumulator of 3
                // becomes 4.
                val selectionIndex = p1 as Int; val key = p2 as ContextElement; return selectionIndex + 1
            }
            15 -> {
                // Renders the notice title string with no explicit style.
                val notificationState = p1 as ComposeContext; val index = p2 as Int; if (notificationState.shouldExecute(index and 1, index and 3 != 2)) Text.render(StringResources.get(R.string.designsystem_notice_title, notificationState), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null, notificationState, 0, 0, 262142) else notificationState.skipToGroupEnd(); return Unit
            }
            16 -> {
                // The flags argument is only cast, and the empty content always receives
                // ChangedFlags.update(1).
                val photoManager = p1 as ComposeContext; p2 as Int; Helpers.emptyContent(ChangedFlags.update(1), photoManager); return Unit
            }
            17 -> {
                // Joins element texts with a comma and a space. An empty accumulator with element
                // k gives "k", and "a" with k gives "a, k".
                val resetPeriods = p1 as String; val k = p2 as ContextElement; return if (resetPeriods.length == 0) "$k" else "$resetPeriods, $k"
            }
            18 -> {
                // Fold step that merges an element into an accumulated context. It removes any
                // element with the same key from the accumulator first, so the new element
                // replaces the old one.
                val acc = p1 as ExecutionContext; val element = p2 as ContextElement; var result: ExecutionContext = element; val removed = acc.minusKey(element.key)
                result =
                    if (removed === EmptyContext) result else {
                        // When an interceptor is present it is taken out of the remainder and
                        // placed as the first argument of the outermost node. For example, an
                        // accumulator of {A, I} merged with B gives CombinedContextNode(I,
                        // CombinedContextNode(B, {A})).
                        val interceptor = removed.get(InterceptorKey) as Interceptor?; if (interceptor == null) CombinedContextNode(element, removed) else {
                            val left = removed.minusKey(InterceptorKey)
                            // If only the interceptor remained, the result pairs it directly with
                            // the new element.
                            if (left === EmptyContext) CombinedContextNode(interceptor, result) else {
                                CombinedContextNode(
                                    interceptor,
                                    CombinedContextNode(element, left)
                                )
                            }
                        }
                    }
                // An accumulator that held nothing but the element's own key returns the element
                // alone.
                return result
            }
            19 -> {
                // Maps a bookmark to its id and ignores the index argument.
                val selectionIndex = p1 as Int; val key = p2 as Bookmark; return key.id
            }
            20 -> {
                // Builds the outlined back-arrow vector on first use, stores it in
                // BackArrowIcon.cached and reuses it on later calls. It is shown at size 18 with
                // the search-close description.
                val backHandler = p1 as ComposeContext; val index = p2 as Int; if (backHandler.shouldExecute(index and 1, index and 3 != 2)) IconComposables.VectorIcon(BackArrowIcon.cached ?: run { val vectorIndex = VectorBuilder("AutoMirrored.Outlined.ArrowBack", 24f, 24f, 24f, 24f, 0L, 0, true, 96); val numArray = VectorDefaults.defaultFillType; val pathIndex = SolidFill(Palette.black); val strokeAlpha = kotlin.jvm.internal.a0_2(3, false); strokeAlpha.k(20f, 11f); strokeAlpha.g(7.83f); strokeAlpha.j(5.59f, -5.59f); strokeAlpha.i(12f, 4f); strokeAlpha.j(-8f, 8f); strokeAlpha.j(8f, 8f); strokeAlpha.j(1.41f, -1.41f); strokeAlpha.i(7.83f, 13f); strokeAlpha.g(20f); strokeAlpha.p(-2f); strokeAlpha.d(); VectorBuilder.addPath(vectorIndex, strokeAlpha.a, pathIndex); vectorIndex.build().also { BackArrowIcon.cached = it } }, StringResources.get(R.string.home_search_close, backHandler), androidx.compose.foundation.layout.d_2.l(Modifier.Companion, 18), 0L, backHandler, 384, 8) else backHandler.skipToGroupEnd(); return Unit
            }
            21 -> {
                // Builds the outlined cancel vector once and caches it in CancelIcon.cached. It is
                // shown at size 16 and tinted with the theme's secondary icon tint.
                val checkShare = p1 as ComposeContext; val index = p2 as Int; if (checkShare.shouldExecute(index and 1, index and 3 != 2)) IconComposables.VectorIcon(CancelIcon.cached ?: run { val vectorPath = VectorBuilder("Outlined.Cancel", 24f, 24f, 24f, 24f, 0L, 0, false, 96); val strokeAlpha = VectorDefaults.defaultFillType; val fillAlpha = SolidFill(Palette.black); val pathAlpha = kotlin.jvm.internal.a0_2(3, false); pathAlpha.k(12f, 2f); pathAlpha.e(6.47f, 2f, 2f, 6.47f, 2f, 12f); pathAlpha.m(4.47f, 10f, 10f, 10f); pathAlpha.m(10f, -4.47f, 10f, -10f); pathAlpha.l(17.53f, 2f, 12f, 2f); pathAlpha.d(); pathAlpha.k(12f, 20f); pathAlpha.f(-4.41f, 0f, -8f, -3.59f, -8f, -8f); pathAlpha.m(3.59f, -8f, 8f, -8f); pathAlpha.m(8f, 3.59f, 8f, 8f); pathAlpha.m(-3.59f, 8f, -8f, 8f); pathAlpha.d(); pathAlpha.k(15.59f, 7f); pathAlpha.i(12f, 10.59f); pathAlpha.i(8.41f, 7f); pathAlpha.i(7f, 8.41f); pathAlpha.i(10.59f, 12f); pathAlpha.i(7f, 15.59f); pathAlpha.i(8.41f, 17f); pathAlpha.i(12f, 13.41f); pathAlpha.i(15.59f, 17f); pathAlpha.i(17f, 15.59f); pathAlpha.i(13.41f, 12f); pathAlpha.i(17f, 8.41f); pathAlpha.d(); VectorBuilder.addPath(vectorPath, pathAlpha.a, fillAlpha); vectorPath.build().also { CancelIcon.cached = it } }, StringResources.get(R.string.home_address_clear, checkShare), androidx.compose.foundation.layout.d_2.l(Modifier.Companion, 16), (checkShare.consume(ColorLocals.current) as AppColors).secondaryIconTint, checkShare, 384, 0) else checkShare.skipToGroupEnd(); return Unit
            }
            22 -> {
                // Only ThreadLocalElement values change the accumulator, and any other element
                // returns it as is. A non-Int accumulator counts as 1, so null becomes 2. An
                // accumulator of 0 returns the element itself instead of a count.
                val skip = p2 as ContextElement; return if (skip is ThreadLocalElement) { val i = p1 as? Int; val v = i ?: 1; if (v == 0) skip else v + 1 } else p1
            }
            23 -> {
                // Keeps the first ThreadLocalElement found. A non-null accumulator wins, and
                // otherwise the element is returned if it is thread-local, else null.
                val visitor = p1 as ThreadLocalElement?; val element = p2 as ContextElement; return visitor ?: element as? ThreadLocalElement
            }
            24 -> {
                // For each thread-local element, stores the state returned by updateThreadContext
                // and the element at the same slot, then advances index. Both arrays need a free
                // slot at acc.index, or the store throws.
                val acc = p1 as ThreadState; val el = p2 as ContextElement; if (el is ThreadLocalElement) { val state = el.updateThreadContext(acc.context); val values = acc.values; val slot = acc.index; values[slot] = state; val elements = acc.elements; acc.index = slot + 1; elements[slot] = el }; return acc
            }
            25 -> {
                // Builds the outlined delete vector once and caches it in
                // MathUtils.deleteOutlineIcon. It is shown at default size with the
                // bookmark-remove description and the destructive icon tint.
                val deleteFolder = p1 as ComposeContext; val index = p2 as Int; if (deleteFolder.shouldExecute(index and 1, index and 3 != 2)) IconComposables.VectorIcon(MathUtils.deleteOutlineIcon ?: run { val vectorDrawable = VectorBuilder("Outlined.DeleteOutline", 24f, 24f, 24f, 24f, 0L, 0, false, 96); val paint = VectorDefaults.defaultFillType; val fillColor = SolidFill(Palette.black); val renderNode = kotlin.jvm.internal.a0_2(3, false); renderNode.k(6f, 19f); renderNode.f(0f, 1.1f, 0.9f, 2f, 2f, 2f); renderNode.h(8f); renderNode.f(1.1f, 0f, 2f, -0.9f, 2f, -2f); renderNode.i(18f, 7f); renderNode.i(6f, 7f); renderNode.p(12f); renderNode.d(); renderNode.k(8f, 9f); renderNode.h(8f); renderNode.p(10f); renderNode.i(8f, 19f); renderNode.i(8f, 9f); renderNode.d(); renderNode.k(15.5f, 4f); renderNode.j(-1f, -1f); renderNode.h(-5f); renderNode.j(-1f, 1f); renderNode.i(5f, 4f); renderNode.p(2f); renderNode.h(14f); renderNode.i(19f, 4f); renderNode.h(-3.5f); renderNode.d(); VectorBuilder.addPath(vectorDrawable, renderNode.a, fillColor); vectorDrawable.build().also { MathUtils.deleteOutlineIcon = it } }, StringResources.get(R.string.bookmarks_remove, deleteFolder), null, (deleteFolder.consume(ColorLocals.current) as AppColors).destructiveIconTint, deleteFolder, 0, 4) else deleteFolder.skipToGroupEnd(); return Unit
            }
            26 -> {
                // Only SnapshotMutableValue is accepted. Its value is saved through the
                // TextFieldValue saver and rewrapped with the same mutation policy, and a null
                // save result yields null instead of a wrapper.
                val index = p1 as SaveScope; val sourceState = p2 as MutableValue; if (sourceState !is SnapshotMutableValue) { throw IllegalArgumentException("If you use a custom MutableState implementation you have to write a custom Saver and pass it as a saver param to rememberSaveable()") }; val sourceStateCast = sourceState as SnapshotMutableValue; val value = sourceStateCast.value; val saved = (TextFieldValue.saver.saveFunction as Function2<Any?, Any?, Any?>).invoke(index, value); return if (saved != null) SnapshotStateValue(saved, sourceStateCast.policy as MutationPolicy<Any?>) else null
            }
            // The scan covers metadata words 0 through size minus 2, so a metadata array shorter
            // than 2 scans nothing. Each word holds 8 slot bytes, and a byte below 128 is treated
            // as occupied, giving slot index i times 8 plus shift. The bits formula gives 8 while
            // i is below stop and 7 at i equal to stop, because (i - stop).inv() turns negative
            // only at zero. A short last group ends the loop, and words equal to the constant mask
            // are skipped whole. Empty entry results remove the key from savedStates, and the
            // method returns null when savedStates ends empty.
            27 -> {
                // Walks the occupied slots of the registry map's metadata groups and saves each entry.
                val saver = p1 as SaveScope; val map = (p2 as StateHolderRegistry).savedStates; val groups = (p2 as StateHolderRegistry).registries; val keys = groups.keys; val values = groups.values; val keySet = map; val hashCodes = groups.metadata; val stop = hashCodes.size - 2; if (stop >= 0) { var i = 0; loop@ while (true) { var slotBits = hashCodes[i]; val mask = slotBits.inv() shl 7 and slotBits and -9187201950435737472; if (mask != -9187201950435737472) { val bits = 8 - (i - stop).inv().ushr(31); for (shift in 0 until bits) { val b = slotBits and 255; if (b < 128L) { val keyFlags = (i shl 3) + shift; val key = keys[keyFlags]; val entries = (values[keyFlags] as EntryRegistry).performSave(); if (entries.isEmpty()) keySet.remove(key) else keySet[key] = entries }; slotBits = slotBits shr 8 }; if (bits != 8) break }; if (i == stop) break; i++ } }; return if (map.isEmpty()) null else map
            }
            28 -> {
                // Identity saver: returns the value as given and ignores the scope.
                val entries = p1 as SaveScope; return p2
            }
            else -> {
                // Renders the notifications primer title in the title style from the current
                // typography.
                val notificationState = p1 as ComposeContext; val index = p2 as Int; if (notificationState.shouldExecute(index and 1, index and 3 != 2)) Text.render(StringResources.get(R.string.notifications_primer_title, notificationState), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, (notificationState.consume(TypographyLocals.current) as AppTypography).titleStyle, notificationState, 0, 0, 131070) else notificationState.skipToGroupEnd(); return Unit
            }
        }
    }
}
