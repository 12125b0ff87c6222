/*
 * Composes a BrowserPage inside composeWith, passing the Boolean results of the two stored
 * predicates, each called with the caller's composer and 0. The other three arguments are only
 * cast, so a wrong type, or a predicate that returns anything but a Boolean, throws
 * ClassCastException.
 */
package app.lambda

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import app.browser2.BrowserPage
import app.core.composeWith
import kotlin.jvm.functions.Function4

class SwitchPairLambda(
        @JvmField val firstPredicate: (Composer, Int) -> Any?,
        @JvmField val secondPredicate: (Composer, Int) -> Any?,
    ) : Function4<Any?, Any?, Any?, Any?, Any?> {
        override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            val composer = p3 as Composer
            p4 as Int
            val changed = 0
            composeWith(composer, 0) {
                BrowserPage(
                firstPredicate.invoke(composer, changed) as Boolean,
                secondPredicate.invoke(composer, changed) as Boolean,
                )
            }
            return Unit
        }
    }
