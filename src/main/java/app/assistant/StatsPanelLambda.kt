/*
 * Draws one of three text blocks from a ProductReport as a composable body: kind 0 lists the pros,
 * kind 1 the cons, and any other kind the score and summary. Each branch reads the Composer and
 * change flags from arg1 and arg2. It runs its content inside composeWith unless the flags mark it
 * unchanged and the composer is skipping.
 */
package app.assistant

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import app.core.composeWith
import app.theme.LocalAppTypography
import assistant.ProductReport

internal class StatsPanelLambda(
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
                // The body runs when the flags do not mark it unchanged or the composer is not
                // skipping; changed = 16 while skipping goes to skipToGroupEnd.
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) {
                    Text(
                        "За",
                        style = LocalAppTypography.current.title,
                    )
                    // One bulleted line per entry, in list order; an empty list leaves only the
                    // heading.
                    for (line in stats.pros as List<String>) {
                        Text(
                            "• " + line,
                            style = LocalAppTypography.current.body,
                        )
                    }
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            1 -> {
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) {
                    Text(
                        "Против",
                        style = LocalAppTypography.current.title,
                    )
                    // Same layout as the pros branch, with a different heading and list.
                    for (line in stats.cons as List<String>) {
                        Text(
                            "• " + line,
                            style = LocalAppTypography.current.body,
                        )
                    }
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                val composer = arg1 as Composer
                val changed = arg2 as Int
                if ((changed and 0x11) != 16 || !composer.skipping) {
                    composeWith(composer, 0) {
                    val stats = this.stats
                    // The score is formatted with one decimal in the default locale, inside a
                    // fixed label. For example, 7.25 becomes 7.3, or 7,3 in locales that use a
                    // comma separator.
                    val scoreLine = "Балл: " + String.format("%.1f", stats.score) + " из 10"
                    Text(
                        scoreLine,
                        style = LocalAppTypography.current.title,
                    )
                    Text(
                        stats.summary,
                        style = LocalAppTypography.current.body,
                    )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
