/*
 * A single Function1 whose invoke switches on kind and casts receiver, extra and the argument to
 * the types that branch expects, so each kind is its own callback with its state held in receiver
 * and extra. Kind 0 reports a completion cause and then fails every queued update. Kind 1 filters
 * motion events. Kind 2 writes ruler and rect values into a placement scope. Kinds 4 and 5
 * register component callbacks and return a DisposeAction. Kind 10 checks the next-focus-forward
 * target. Kind 11 sets composition content, and kinds 13 and above place a placeable. A kind
 * paired with the wrong object types fails with ClassCastException.
 */
package app.dispatch2

import app.lambdas.DisposeAction
import app.library.MultiRoleHolder
import android.content.Context
import android.graphics.Rect
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import androidx.datastore.preferences.protobuf.p1_2
import i2.h1_2
import i2.x1_2
import i2.y1_2
import java.util.concurrent.CancellationException
import k2.h2_2
import app.chat.a3_2
import app.chat.u1_2
import app.chat.z2_2

// Function object whose behaviour is picked by [kind].
class DispatchingLambda(
  val kind: Int,
  val receiver: Any?,
  val extra: Any?,
) : Function1<Any?, Any?>
{
  override fun invoke(o: Any?): Any?
  {
    // Any kind other than 0 through 14 takes the else branch.
    return when (kind) {
      0 -> run {
        // A null argument is allowed by the nullable cast; it is passed on as a null cause.
        val cause = o as Throwable?
        (receiver as CompletionCallback).invoke(cause)
        val queue = (extra as MultiRoleHolder).queue as dc.e_2
        queue.k(cause, false)
        // fails every update still waiting in the queue
        do {
          // drained is Unit while a message comes back and null once none does, which ends the
          // loop.
          val message = dc.l_2.a(queue.g())
          val drained = if (message != null) {
            val deferred = (message as UpdateMessage).deferred
            // When there is no cause, a CancellationException with a fixed message is used, so
            // each waiting deferred still fails instead of hanging.
            val error: Throwable = cause ?: CancellationException("DataStore scope was cancelled before updateData could complete")
            deferred.U(bc.s_2(error, false))
            Unit
          } else {
            null
          }
        } while (drained != null)
        Unit
      }

      1 -> run {
        val event = o as MotionEvent
        val filter = extra as e2.b0_2
        // actionMasked 0 is ACTION_DOWN. Only the down event's filter result sets the holder's
        // state for the gesture; later events still go through the filter, but their result is
        // ignored.
        if (event.actionMasked == 0) {
          val holder = receiver as MultiRoleHolder
          holder.state = if (filter.a.invoke(event) as Boolean) e2.z_2.Dispatching else e2.z_2.NotDispatching
        } else {
          filter.a.invoke(event)
        }
        Unit
      }

      2 -> run {
        val scope = o as k2.n0_2
        val owner = receiver as h1_2
        // Nothing is written to the scope unless this count is positive.
        if (owner.o.g.h() > 0) {
          scope.a = true
          val node = scope.d
          val coordinates = node.w0()
          // scope.b and scope.c are filled from the coordinates only while scope.b equals this
          // constant, so later calls keep the first values.
          if (h3.j_2.a(scope.b, 9223372034707292159L)) {
            scope.b = p1_2.J(coordinates.c(0L))
            scope.c = coordinates.L()
          }
          node.C0().F.b()
          val size = coordinates.L()
          val rulerValues = (extra as i2.s_2).f
          // The high 32 bits of size hold the width and the low 32 bits hold the height; for
          // example, 0x00000064000000C8 gives width 100 and height 200.
          val width = (size shr 32).toInt()
          val height = (size and 0xFFFFFFFFL).toInt()
          for (ruler in androidx.compose.ui.layout.b_2.b) {
            // The !! throws if any ruler in the list has no entry in rulerValues.
            val values = rulerValues.g(ruler)!! as y1_2
            val insetsRuler = ruler as x1_2
            androidx.compose.ui.layout.b_2.a(scope, insetsRuler.c, values.h, width, height)
            // The c/h and d/i pairs are written for every ruler; the f/j and g/k pairs are written
            // only while values.b is true.
            if ((values.b.value as Boolean)) {
              androidx.compose.ui.layout.b_2.a(scope, values.f, values.j, width, height)
              androidx.compose.ui.layout.b_2.a(scope, values.g, values.k, width, height)
            }
            androidx.compose.ui.layout.b_2.a(scope, insetsRuler.d, values.i, width, height)
          }
          if (owner.o.h.h()) {
            val rects = owner.o.h
            val items = rects.a
            val count = rects.b
            // The rect at index i is paired with ruler i in owner.o.i, so both lists must stay in
            // the same order, and owner.o.i must be at least as long.
            for (index in 0 until count) {
              val rectState = items[index] as z0.y0_2
              val rectRuler = owner.o.i.get(index) as i2.r_2
              val rect = rectState.value as Rect
              scope.a(rectRuler.b(), rect.left)
              scope.a(rectRuler.d(), rect.top)
              scope.a(rectRuler.c(), rect.right)
              scope.a(rectRuler.a(), rect.bottom)
            }
          }
        }
        Unit
      }

      3 -> run {
        val shape = o as l1.s_2
        (receiver as k2.i0_2).f0(shape.g(extra as l1.s_2))
        Unit
      }

      4 -> run {
        val context = receiver as Context
        val app = context.applicationContext
        val callbacks = extra as l2.n0_2
        app.registerComponentCallbacks(callbacks)
        // The returned DisposeAction gets the same context and callbacks that were registered
        // here.
        DisposeAction(5, context, callbacks)
      }

      5 -> run {
        val context = receiver as Context
        val app = context.applicationContext
        val callbacks = extra as l2.o0_2
        app.registerComponentCallbacks(callbacks)
        DisposeAction(6, context, callbacks)
      }

      6 -> run {
        u1_2(receiver as o0.o_2, a3.l_2(10, extra as l2.q0_2))
      }

      7 -> run {
        val session = receiver as u1_2
        // While session.c is locked, e is set and each live node's pending request is passed to
        // node.a and then cleared, so that request is not handed over twice; collected references
        // are skipped.
        synchronized(session.c) {
          session.e = true
          val refs = session.d
          val items = refs.a
          val count = refs.c
          for (i in 0 until count) {
            val node = (items[i] as h2_2).get() as a3.n_2?
            if (node != null) {
              val request = node.b
              if (request != null) {
                node.a(request)
                node.b = null
              }
            }
          }
          session.d.g()
        }
        // The registry is reset only after the session lock is released.
        val registry = (extra as l2.q0_2).b
        registry.b.set(null)
        registry.a.g()
        Unit
      }

      8 -> run {
        val owner = receiver as l2.u0_2
        val callback = extra as l2.v0_2
        synchronized(owner.e) {
          owner.g.remove(callback)
        }
        Unit
      }

      9 -> run {
        ((receiver as l2.w0_2).b as Choreographer).removeFrameCallback(extra as l2.v0_2)
        Unit
      }

      10 -> run {
        val start = o as View
        val root = receiver as View
        val predicate = l2.u_2(start.nextFocusForwardId, 1)
        var found: View? = null
        var child: View? = null
        var current: View = start
        // walks up from the view until a search finds the next-focus-forward target or reaches root
        while (true) {
          val view = l2.k0_2.i(current, predicate, child)
          if (view != null || current === root) {
            found = view
            break
          }
          val parent = current.parent
          if (parent == null || parent !is View) {
            break
          }
          val previous = current
          current = parent
          child = previous
        }
        // The result is true only when the found view is the very instance in extra.
        found === extra
      }

      11 -> run {
        val attached = o as l2.m_2
        val content = extra as qb.e_2
        val composition = receiver as a3_2
        // Once composition.c is true, nothing changes.
        if (!composition.c) {
          val lifecycle = attached.a.g()
          composition.e = content
          // The first call stores the lifecycle and adds the composition to it. Later calls store
          // the content and reapply it only while the lifecycle is at CREATED or beyond.
          if (composition.d == null) {
            composition.d = lifecycle
            lifecycle.a(composition)
          } else {
            if (lifecycle.g().compareTo(androidx.lifecycle.p_2.CREATED) >= 0) {
              val original = composition.b
              val wrapped = z2_2(composition, content, 1)
              original.B(h1.d_2(wrapped, true, 1330788943))
            }
          }
        }
        Unit
      }

      12 -> run {
        val popup = receiver as l3.v_2
        popup.setPositionProvider(extra as l3.x_2)
        popup.o()
        l3.h_2()
      }

      13 -> run {
        val placementScope = o as i2.a1_2
        val placeable = receiver as i2.b1_2
        val zIndex = (extra as n.x_2).c.h()
        val position = 0L
        i2.a1_2.a(placementScope, placeable)
        // With position 0, both halves of the packed value are 0 before h3.j_2.c combines it with
        // placeable.e.
        placeable.j0(h3.j_2.c(position and 0xFFFFFFFFL or (position shl 32), placeable.e), zIndex, null)
        Unit
      }

      14 -> run {
        // Kind 14 and the else branch differ only in extra's type and the field that supplies the
        // last argument.
        i2.a1_2.o(o as i2.a1_2, receiver as i2.b1_2, (extra as s1.k_2).o)
        Unit
      }

      else -> {
        i2.a1_2.o(o as i2.a1_2, receiver as i2.b1_2, (extra as s1.i0_2).A)
        Unit
      }
    }
  }
}
