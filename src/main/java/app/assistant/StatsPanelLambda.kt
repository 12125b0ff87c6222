package app.assistant

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import app.theme.LocalTypography
import assistant.ProductReport

/**
 * Renders one part of a product report; kind 0 is the pros list, 1 the cons list, anything else
 * the score and summary.
 */
class StatsPanelLambda(
    val stats: ProductReport,
    val kind: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(
        arg0: Any?,
        arg1: Any?,
        arg2: Any?,
    ): Any? {
        when (kind) {
            0 -> {
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    Text(
                        "За", null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        composer.consume(LocalTypography).title, composer, 6, 0, 131070,
                    )
                    // Each entry becomes its own bulleted line; an empty list leaves just the
                    // heading.
                    for (line in stats.pros as List<String>) {
                        Text(
                            "• " + line, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            composer.consume(LocalTypography).body, composer, 0, 0, 131070,
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            1 -> {
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    Text(
                        "Против", null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        composer.consume(LocalTypography).title, composer, 6, 0, 131070,
                    )
                    for (line in stats.cons as List<String>) {
                        Text(
                            "• " + line, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                            composer.consume(LocalTypography).body, composer, 0, 0, 131070,
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val stats = this.stats
                    // Score is printed with one decimal using the default locale, e.g. 7.25 may
                    // show as "7.3" or "7,3".
                    val scoreLine = "Балл: " + String.format("%.1f", stats.score) + " из 10"
                    val typography = LocalTypography
                    Text(
                        scoreLine, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        composer.consume(typography).title, composer, 0, 0, 131070,
                    )
                    Text(
                        stats.summary, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        composer.consume(typography).body, composer, 0, 0, 131070,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
