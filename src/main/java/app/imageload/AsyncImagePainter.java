/*
 * Paints an image whose painter changes as loading progresses, and exposes its state to observers.
 * Each new state goes through updateState, which runs the transform, publishes the state and its
 * painter to the state holders, and moves lifecycle calls from the old painter to the new one.
 * Each draw writes the current draw size into sizeState before drawing. a() starts loading in a
 * fresh coroutine scope, or sets a state at once when usePreview is on; b() and f() cancel that
 * scope and clear it, so a later a() can start again.
 */
package app.imageload;

import app.lambdas.v0_2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Trace;

import bc.c0_2;
import bc.n0_2;
import bc.v1_2;

import app.review.e1_2;
import app.review.s0;

import app.webview.r1_2;

import z0.c1_2;
import z0.g1_2;
import z0.x1_2;

public final class AsyncImagePainter extends w1.Painter implements x1_2 {
    /**
     * Initial value of transform, so every state passes through it until another function is
     * assigned.
     */
    public static final cg.d_2 DEFAULT_TRANSFORM = new cg.d_2(4);

    /**
     * Holds the last draw size, written on each call to i; it starts at r1.e_2(0L) before the
     * first draw.
     */
    public final e1_2 sizeState = s0.b(new r1.e_2(0L));
    public final g1_2 painterState;
    public final c1_2 alpha;
    public final g1_2 colorFilter;
    /**
     * Last state after transform; updateState reads it as the previous state before replacing it,
     * and it starts as EmptyPainterState, whose painter is null.
     */
    public PainterState state;
    public hc.d_2 scope;
    public w1.Painter painter;
    public qb.Function1 transform;
    public i2.k_2 filterQuality;
    /**
     * Passed to r1_2.a with each bitmap in convertDrawable; it starts at 1.
     */
    public int sampling;
    public final g1_2 stateFlow;
    public final g1_2 requestFlow;
    public final g1_2 sizeFlow;
    public boolean usePreview;

    public AsyncImagePainter(n6.i_2 request, d6.h_2 sizeResolver) {
        this.painterState = z0.b_2.x(null);
        this.alpha = new c1_2(1.0f);
        this.colorFilter = z0.b_2.x(null);
        EmptyPainterState uninitialized = EmptyPainterState.INSTANCE;
        this.state = uninitialized;
        this.transform = DEFAULT_TRANSFORM;
        this.filterQuality = i2.j_2.b;
        this.sampling = 1;
        this.stateFlow = z0.b_2.x(uninitialized);
        this.requestFlow = z0.b_2.x(request);
        this.sizeFlow = z0.b_2.x(sizeResolver);
    }

    @Override
    public void a() {
        Trace.beginSection("AsyncImagePainter.onRemembered");
        try {
            if (this.scope == null) {
                v1_2 job = c0_2.d();
                jc.e_2 dispatcher = n0_2.a;
                hc.d_2 scope = c0_2.b(cd.l_2.O(job, hc.n_2.a.f));
                this.scope = scope;
                // The inner painter hears of the remember before loading starts, so it is active
                // before any new state replaces it.
                Object painter = this.painter;
                x1_2 observer = painter instanceof x1_2 ? (x1_2) painter : null;
                if (observer != null) {
                    observer.a();
                }
                // In preview mode no coroutine runs: a builder copied from the current request
                // takes the size resolver's field b, and the state is set to g_2(null) at once.
                if (this.usePreview) {
                    n6.h_2 requestBuilder = n6.i_2.a((n6.i_2) this.requestFlow.getValue());
                    requestBuilder.b = ((d6.h_2) this.sizeFlow.getValue()).b;
                    requestBuilder.p = null;
                    requestBuilder.a().z.getClass();
                    n6.c_2 defaults = r6.c_2.a;
                    updateState(new g_2(null));
                } else {
                    // Otherwise loading runs as v0_2 inside the new scope, so cancelling scope in
                    // b or f stops it.
                    c0_2.w(scope, null, null, new v0_2(this, null, 4), 3);
                }
            }
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public void b() {
        hc.d_2 scope = this.scope;
        if (scope != null) {
            c0_2.f(scope, null);
        }
        this.scope = null;
        Object painter = this.painter;
        x1_2 observer = painter instanceof x1_2 ? (x1_2) painter : null;
        if (observer != null) {
            observer.b();
        }
    }

    @Override
    public boolean c(float alpha) {
        c1_2 targetValue = this.alpha;
        targetValue.i(alpha);
        return true;
    }

    @Override
    public boolean d(s1.j_2 colorFilter) {
        this.colorFilter.setValue(colorFilter);
        return true;
    }

    @Override
    public void f() {
        hc.d_2 scope = this.scope;
        if (scope != null) {
            c0_2.f(scope, null);
        }
        this.scope = null;
        Object painter = this.painter;

        x1_2 observer = painter instanceof x1_2 ? (x1_2) painter : null;
        if (observer != null) {
            observer.f();
        }
    }
    @Override
    public long h() {
        w1.Painter painter = (w1.Painter) this.painterState.getValue();
        return painter != null ? painter.h() : 9205357640488583168L;
    }

    @Override
    public void i(app.draw.DrawScope drawScope) {
        r1.e_2 size = new r1.e_2(drawScope.b());
        e1_2 mutableStateFlow = this.sizeState;
        Object value = size;
        mutableStateFlow.k(null, value);
        w1.Painter current = (w1.Painter) this.painterState.getValue();
        if (current != null) {
            current.g(drawScope, drawScope.b(), this.alpha.h(), (s1.j_2) this.colorFilter.getValue());
        }
    }

    /**
     * The previous state is read first so its painter can be compared with the new one. Lifecycle
     * calls move only when a scope exists and the painter object changed. Going from one state to
     * another with a new painter calls f on the old painter and a on the new one; if both states
     * share one painter, neither is called.
     */
    public final void updateState(PainterState newState) {
        n6.j_2 result;
        PainterState previous = this.state;
        PainterState current = (PainterState) this.transform.invoke(newState);
        this.state = current;
        this.stateFlow.setValue(current);
        if (current instanceof h_2) {
            result = ((h_2) current).b;
            result.a().g.getClass();
        } else if (current instanceof f_2) {
            result = ((f_2) current).b;
            result.a().g.getClass();
        }
        w1.Painter painter = current.getPainter();
        this.painter = painter;
        this.painterState.setValue(painter);
        if (this.scope != null && previous.getPainter() != current.getPainter()) {
            w1.Painter painter3 = previous.getPainter();
            x1_2 somethingOld = painter3 instanceof x1_2 ? (x1_2) painter3 : null;
            if (somethingOld != null) {
                somethingOld.f();
            }
            w1.Painter painter22 = current.getPainter();
            x1_2 somethingNew = painter22 instanceof x1_2 ? (x1_2) painter22 : null;
            if (somethingNew != null) {
                somethingNew.a();
            }
        }
    }

    /**
     * A bitmap drawable is unwrapped to its bitmap and wrapped with the current sampling. Any
     * other drawable is mutated first, which gives it its own state, so changes to it do not reach
     * other drawables that share that state.
     */
    public final w1.Painter convertDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return r1_2.a(new s1.e_2(bitmap), this.sampling);
        }
        return new s6.b_2(drawable.mutate());
    }
}
