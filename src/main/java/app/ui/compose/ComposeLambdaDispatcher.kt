/*
 * Runs one of many UI bodies through a single Function3 entry point, with the body chosen by the
 * index fixed at construction, so each instance always runs the same body. invoke sends indices 22
 * and 23 to measure, which reads its three arguments as a measure scope, a measurable and
 * constraints, and returns a layout result. Every other index goes through composableBody into
 * content, which draws one fixed piece of UI or, for index 6, returns a tab thumbnail. No state is
 * kept between calls apart from what content stores with remember.
 */
package app.ui.compose

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import com.vffin.browsershell.R
import dagger.hilt.android.EntryPointAccessors
import kotlin.jvm.functions.Function3
import app.browser.data.IconLibrary
import app.tabs.tabsScreen
import app.assistant.ui.ChatsScreen
import app.assistant.ProductReportScreen
import app.assistant3.ChatScreen
import app.cashback.ui.emptyHistoryState
import app.di.TabManagerEntryPoint
import app.sync3.ProductComparisonComposables
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import app.ui.layout.LayoutBleed

/**
 * Composable and layout lambdas gathered in one class. [index] selects which body runs.
 */
class ComposeLambdaDispatcher(val index: Int) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The return value depends on the body: a layout result for 22 and 23, an ImageBitmap or null
     * for 6, and Unit for every other index.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        if (index == 22 || index == 23) return measure(p1, p2, p3)
        // The other bodies are composable: called as (p1, composer, changed).
        @Suppress("UNCHECKED_CAST")
        return (composableBody as Function3<Any?, Any?, Any?, Any?>).invoke(p1, p2, p3)
    }

    /**
     * Wrapping content in a composable lambda lets invoke call it in the three-argument form, but
     * content itself only reads p1.
     */
    private val composableBody: @Composable (Any?) -> Any? = { p1 -> content(p1) }

    /** Bodies 22 and 23: layout blocks run with (MeasureScope, Measurable, Constraints). */
    private fun measure(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Only indices 22 and 23 reach this method, so the else branch below is body 23.
        return when (index) {
            22 -> {
                val scope = p1 as MeasureScope
                val measurable = p2 as Measurable
                val constraints = p3 as Constraints
                with(scope) {
                    // Widen the child by the bleed on both sides, then report the original width
                    val bleed = LayoutBleed.horizontal.roundToPx()
                    val extra = bleed * 2
                    // offset adds extra to both the minimum and maximum width. With a bleed of 8
                    // px and a maximum of 300, the child may grow to 316, while an unbounded
                    // maximum stays unbounded.
                    val placeable = measurable.measure(constraints.offset(extra, 0))
                    // Reporting the width minus extra leaves the parent's layout unchanged, so a
                    // child 316 px wide reports 300.
                    layout(placeable.width - extra, placeable.height) {
                        // Moving the child left by bleed centres it over the reported box, so 8 px
                        // hangs past each side.
                        placeable.place(-bleed, 0)
                    }
                }
            }
            else -> {
                val scope = p1 as MeasureScope
                val measurable = p2 as Measurable
                val constraints = p3 as Constraints
                with(scope) {
                    // Heighten the child by the bleed on both sides, then report the original height
                    val bleed = LayoutBleed.vertical.roundToPx()
                    val extra = bleed * 2
                    // This is the vertical mirror of body 22: with a bleed of 8 px and a maximum
                    // height of 500, the child may take up to 516.
                    val placeable = measurable.measure(constraints.offset(0, extra))
                    // A child 516 px tall reports 500, so siblings are laid out as if the bleed
                    // were absent.
                    layout(placeable.width, placeable.height - extra) {
                        // Moving the child up by bleed lets it overhang the top and bottom
                        // equally.
                        placeable.place(0, -bleed)
                    }
                }
            }
        }
    }

    @Composable
    private fun content(p1: Any?): Any? {
        // Indices 22 and 23 never arrive here because invoke routes them to measure. Any unlisted
        // index, including 29 and above or a negative value, falls through to the new-chat row in
        // else.
        return when (index) {
            0 -> {
                tabsScreen()
                // Each branch ends in Unit so the when yields a value, and only branch 6 returns
                // anything else.
                Unit
            }
            1 -> {
                emptyHistoryState(Modifier.padding(vertical = 32.dp))
                Unit
            }
            2 -> {
                Text(stringResource(R.string.cashback_load_more))
                Unit
            }
            3 -> {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon only decorates the label next to it, so it has no content
                    // description.
                    Icon(IconLibrary.addIcon(), contentDescription = null, modifier = Modifier.size(16.dp))
                    Text(stringResource(R.string.tabs_new_tab))
                }
                Unit
            }
            4 -> {
                Text(stringResource(R.string.tabs_close_all))
                Unit
            }
            5 -> {
                Text(stringResource(R.string.tabs_cancel))
                Unit
            }
            6 -> {
                // p1 must be the tab id as a String, or the cast throws a ClassCastException.
                val tabId = p1 as String
                val context = LocalContext.current
                // Keyed on context, so the tab manager is looked up through the Hilt entry point
                // once per context instead of on every recomposition.
                val manager = remember(context) {
                    EntryPointAccessors.fromApplication(context.applicationContext, TabManagerEntryPoint::class.java)
                        .tabManager()
                }
                // The cache is read on every recomposition, so a thumbnail stored later appears
                // the next time this body recomposes. A null lookup result stays null through the
                // nullable cast.
                val bitmap = manager.thumbnails.cache.get(tabId) as Bitmap?
                remember(bitmap) {
                    bitmap?.asImageBitmap()
                }
            }
            7 -> {
                Text("Хорошо")
                Unit
            }
            8 -> {
                Text(stringResource(R.string.cashback_support))
                Unit
            }
            9 -> {
                Text(stringResource(R.string.cashback_withdraw))
                Unit
            }
            10 -> {
                Text(stringResource(R.string.cashback_choose_card))
                Unit
            }
            11 -> {
                Text("Хорошо")
                Unit
            }
            12 -> {
                Text("Выбрать карту")
                Unit
            }
            13 -> {
                Text("Хорошо")
                Unit
            }
            14 -> {
                Text(stringResource(R.string.cashback_bonus_ok))
                Unit
            }
            15 -> {
                Text(stringResource(R.string.cashback_great))
                Unit
            }
            16 -> {
                ChatScreen()
                Unit
            }
            17 -> {
                ChatsScreen()
                Unit
            }
            18 -> {
                ProductReportScreen()
                Unit
            }
            19 -> {
                ProductComparisonComposables.ProductComparisonScreen(null)
                Unit
            }
            20 -> {
                Text(stringResource(R.string.assistant_close))
                Unit
            }
            21 -> {
                IconLibrary.Screen(null)
                Unit
            }
            24 -> {
                Text(stringResource(R.string.assistant_cancel))
                Unit
            }
            25 -> {
                // The tint comes from the current theme's colours, so the icon follows the app
                // palette rather than the default content colour.
                Icon(
                    IconLibrary.closeIcon(),
                    contentDescription = stringResource(R.string.designsystem_sheet_close),
                    modifier = Modifier.size(20.dp),
                    tint = LocalAppColors.current.iconTint
                )
                Unit
            }
            26 -> {
                // The back arrow is loaded from a drawable resource and given a description for
                // screen readers.
                Icon(
                    painterResource(R.drawable.arrow_back),
                    contentDescription = stringResource(R.string.assistant_back),
                    modifier = Modifier.size(24.dp)
                )
                Unit
            }
            27 -> {
                Text(stringResource(R.string.assistant_cancel))
                Unit
            }
            28 -> {
                // The overflow icon has a description, so screen readers announce the chat actions
                // it opens.
                Icon(Icons.Outlined.MoreVert, contentDescription = stringResource(R.string.assistant_chat_actions))
                Unit
            }
            else -> {
                // The same spacing and alignment as body 3 keep the icon-and-label buttons
                // consistent.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A 20 dp accent circle holds a 14 dp icon at its centre, which leaves 3 dp of
                    // accent around the icon on each side.
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .background(LocalAppColors.current.accent, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            IconLibrary.addIcon(),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = LocalAppColors.current.onAccent
                        )
                    }
                    // The label uses the theme's button text style rather than the default Text
                    // style.
                    Text(
                        stringResource(R.string.assistant_new_chat),
                        style = LocalTextStyles.current.buttonLabel
                    )
                }
                Unit
            }
        }
    }
}
