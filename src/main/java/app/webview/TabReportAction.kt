/*
 * Depending on `mode`, either fills a JSON builder with a tab failure report or walks a placeable
 * array. In mode 0 the fields written are the state's existing entries, the error text or a
 * timeout label, the phase, whether a reload has happened and the current page path. In any other
 * mode each placeable is passed to `o_2.b` together with its matching measurable, the layout
 * direction and the three referenced values.
 */
package app.webview

import android.webkit.WebView
import cd.d_2
import i2.a1_2
import i2.b1_2
import i2.p0_2
import i2.s0
import kotlin.jvm.internal.v_2
import kotlin.jvm.internal.w_2
import kotlin.jvm.internal.x_2
import json.a0_2
import json.b0_2
import w.o_2
import w.q_2

class TabReportAction(
    val tabState: Any?,
    val errorHolder: Any?,
    val phase: Any?,
    val reloadState: Any?,
    val webView: Any?,
    val timeoutHolder: Any?,
    val mode: Int
) : (Any) -> Any {
    override fun invoke(p1: Any): Any {
        when (mode) {
            0 -> {
                val state = tabState as a0_2?
                val error = (errorHolder as x_2<*>).a as String?
                val phaseName = phase as String
                val reload = reloadState as ReloadState
                val view = webView as WebView
                val timeout = timeoutHolder as w_2
                val builder = p1 as b0_2
                // The state's entries go in first, so "error", "phase", "reloaded" and "path" are
                // written after any entries the state already holds under those keys.
                if (state != null) for ((k, v) in state.a) builder.b(k, v)
                // With no error text the timeout is truncated to whole seconds, so 2.9 s becomes
                // "timeout_2s".
                d_2.M(builder, "error", error ?: "timeout_${Timeouts.seconds(timeout).toInt()}s")
                d_2.M(builder, "phase", phaseName)
                // `reloaded` is true as soon as `lastReload` holds any value.
                d_2.K(builder, "reloaded", reload.lastReload != null)
                val url = view.url
                // Path of the current page, or null when the URL does not parse
                val path = if (url != null) try {
                    val urlBuilder = uc.t_2()
                    urlBuilder.e(null, url)
                    urlBuilder.b()
                } catch (e: IllegalArgumentException) { null }?.b() else null
                d_2.M(builder, "path", path ?: "")
                return Unit
            }
            else -> {
                @Suppress("UNCHECKED_CAST") val placeables = tabState as Array<b1_2>
                val measurables = errorHolder as List<*>
                val scope = phase as s0
                val widthRef = reloadState as v_2
                val heightRef = webView as v_2
                val alignmentHolder = timeoutHolder as q_2
                val scope2 = p1 as a1_2
                // The measurables list is indexed by placeable position, so it needs at least as
                // many elements as the array, or the call throws IndexOutOfBoundsException.
                placeables.forEachIndexed { i, placeable ->
                    o_2.b(scope2, placeable, measurables[i] as p0_2, scope.layoutDirection, widthRef.a, heightRef.a, alignmentHolder.a)
                }
                return Unit
            }
        }
    }
}
