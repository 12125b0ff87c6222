/*
 * Packs several unrelated Compose callbacks into one function object: kind picks the branch, and
 * the three stored values are cast back to that branch's types. Kinds 0 and 1 attach a back
 * callback to a dispatcher under a lifecycle owner. Kind 2 draws a hosted view, 3 forwards its
 * values to i1.e_2, 4 sets draw-scope values from states, 5 picks an origin by control state and 6
 * is a traversal visitor. Any other kind, including 7 from the secondary constructor, filters
 * focus targets. A kind paired with the wrong values fails at the casts with ClassCastException.
 */
package app.ui3

import android.view.View
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.viewinterop.ViewFactoryHolder
import androidx.lifecycle.LifecycleOwner
import app.lambdas.LambdaResult
import kotlin.jvm.internal.Ref

class ComposeCallback(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : (Any?) -> Any? {
    /**
     * Focus-search variant: it stores the target, the root and the predicate with kind 7, which
     * reaches the else branch.
     */
    constructor(
        target: q1.w_2,
        root: q1.k_2,
        onFound: (q1.w_2) -> Boolean,
    ) : this(target, root, onFound, 7)

    override fun invoke(other: Any?): Any? {
        when (kind) {
            // The added callback comes back inside a LambdaResult tagged 4, versus 5 for kind 1.
            0 -> {
                val onBackPressedDispatcherMewith = first as OnBackPressedDispatcher
                val owner = second as LifecycleOwner
                val onBackPressedCallback = third as BackHandlerCallback
                onBackPressedDispatcherMewith.addCallback(owner, onBackPressedCallback)
                return LambdaResult(4, onBackPressedCallback)
            }

            1 -> {
                val onBackPressedDispatcherMewith = first as OnBackPressedDispatcher
                val owner = second as LifecycleOwner
                val onBackPressedCallback = third as BackEventCallback
                onBackPressedDispatcherMewith.addCallback(owner, onBackPressedCallback)
                return LambdaResult(5, onBackPressedCallback)
            }

            2 -> {
                val drawScope = other as u1.d_2
                val factory = first as ViewFactoryHolder
                val layoutNode = second as k2.i0_2
                val view = third as View
                val canvas = drawScope.E().l()
                // Drawing happens only when the owner is an AndroidComposeView, and factory.x is
                // true only for the span of this block.
                if (factory.view.getVisibility() != 8) {
                    factory.x = true
                    val owner = layoutNode.m
                    val androidComposeViewAndroidViewsHandler =
                        owner as? AndroidComposeView
                    if (androidComposeViewAndroidViewsHandler != null) {
                        val nativeCanvas = s1.b_2.a(canvas)
                        // Creates the views handler if it does not exist yet.
                        androidComposeViewAndroidViewsHandler.androidViewsHandler
                        view.draw(nativeCanvas)
                    }
                    factory.x = false
                }
                return Unit
            }

            3 -> {
                val registry = first as j1.t_2
                val recomposer = second
                val wrappedComposition = third as n.n_2
                return i1.e_2(registry, recomposer, wrappedComposition, 1)
            }

            // Each of the first two states defaults to 1.0 when absent. The second state feeds
            // both e and h, and o gets the stored origin's a field, or s1.k0_2.b when the third
            // value is null.
            4 -> {
                val drawScope = other as s1.e0_2
                val graphicsLayerScope2 = second as z0.p2_2<*>?
                val graphicsLayerScope = first as z0.p2_2<*>?
                drawScope.a(
                    if (graphicsLayerScope != null) (graphicsLayerScope.value as Number).toFloat() else 1.0f,
                )
                drawScope.e(
                    if (graphicsLayerScope2 != null) (graphicsLayerScope2.value as Number).toFloat() else 1.0f,
                )
                drawScope.h(
                    if (graphicsLayerScope2 != null) (graphicsLayerScope2.value as Number).toFloat() else 1.0f,
                )
                val transformOrigin = third as z0.p2_2<*>?
                drawScope.o(
                    if (transformOrigin != null) (transformOrigin.value as s1.k0_2).a else s1.k0_2.b,
                )
                return Unit
            }

            // Ordinal 1 takes the stored first value, while ordinals 0 and 2 yield null. Either
            // null case wraps s1.k0_2.b, and any other ordinal throws
            // NoWhenBranchMatchedException.
            5 -> {
                val controlState = other as n.c0_2
                val drawScopeAnonymousDrawPadding = third as n.n0_2
                val origin: s1.k0_2? =
                    when (controlState.ordinal) {
                        0 -> {
                            drawScopeAnonymousDrawPadding.a
                            null
                        }

                        1 -> first as s1.k0_2?

                        2 -> {
                            drawScopeAnonymousDrawPadding.a
                            null
                        }

                        else -> throw NoWhenBranchMatchedException()
                    }
                val paddingValues = origin?.a ?: s1.k0_2.b
                return s1.k0_2(paddingValues)
            }

            // A node that is in the manager's b set and passes the a.a_2.M check is stored in
            // first's ObjectRef, and traversal is cancelled. The ref therefore holds the first
            // match in traversal order, or is left untouched if nothing matches.
            6 -> {
                val traversableNode = other as k2.f2_2
                val dragAndDropEvent = traversableNode as o1.e_2
                if ((k2.f_2.w(second as o1.e_2).getDragAndDropManager() as o1.a_2).b.contains(dragAndDropEvent) &&
                    a.a_2.M(dragAndDropEvent, c2.c_2.w(third as o.z1_2))
                ) {
                    (first as Ref.ObjectRef<Any?>).element = traversableNode
                    return k2.e2_2.CancelTraversal
                }
                return k2.e2_2.ContinueTraversal
            }

            else -> {
                // Returns false for the stored target itself and throws if the search reaches the
                // root's c node. Every other node is decided by the stored predicate.
                val focusTargetNode = other as q1.w_2
                if (focusTargetNode == first as q1.w_2) {
                    return false
                }
                if (focusTargetNode == (second as q1.k_2).c) {
                    throw IllegalStateException("Focus search landed at the root.")
                }
                return (third as (q1.w_2) -> Boolean)(focusTargetNode)
            }
        }
    }
}
