package app.lambda

import animation.AnimatedScope
import app.ui.bookmarkHeaderSwitch
import flags.ComposableFlag
import navigation.BackStackEntry
import runtime.Composer
import state.ComposableCondition
import kotlin.jvm.functions.Function4

class SwitchPairLambda(
        @JvmField val firstPredicate: ComposableCondition,
        @JvmField val secondPredicate: ComposableFlag,
    ) : Function4<Any?, Any?, Any?, Any?, Any?> {
        override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
            p1 as AnimatedScope
            p2 as BackStackEntry
            val composer = p3 as Composer
            p4 as Int
            val changed = 0
            // Both predicates read from the same composer and use a changed mask of 0, so neither
            // one skips on stable inputs.
            bookmarkHeaderSwitch(
                firstPredicate.invoke(composer, changed) as Boolean,
                secondPredicate.invoke(composer, changed) as Boolean,
                null,
                composer,
                0,
            )
            return Unit
        }
    }
