package app.ui3

import app.runner.CoroutineRunner

class ContentRenderer(
    val enabled: Boolean,
    val content: Function<*>,
    val changed: Int,
    val kind: Int,
) : (z0.r_2, Int) -> Unit {
    // Re-invokes the composable with the recorded changed flags.
    override fun invoke(composer: z0.r_2, flags: Int) {
        when (kind) {
            // The changed flags are ORed with 1 before being passed on, so the call is recorded as
            // forced.
            0 -> CoroutineRunner.BackHandler(
                enabled,
                content as () -> Unit,
                composer,
                z0.b_2.E(changed or 1),
            )

            else -> a.a_2.K(
                enabled,
                content as (z0.r_2, Int) -> Unit,
                composer,
                z0.b_2.E(changed or 1),
            )
        }
    }
}
