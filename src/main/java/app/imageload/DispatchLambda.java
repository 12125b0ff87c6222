/*
 * Holds up to five captured arguments plus an int, and on invoke calls again one of six functions
 * chosen by switchId, passing the Composer from invoke's first argument. Constructors fill the
 * fields in the slot order that each branch later casts back, so the type in each slot must match
 * the branch its switchId selects.
 */
package app.imageload;

import java.util.Set;

import app.core.p1_2;
import app.core.r1_2;
import app.core.v1_2;

import compose.ui.f1_2;
import compose.ui.g2_2;
import compose.ui.h0_2;
import compose.ui.u3_2;
import compose.ui.v4_2;

// Restart lambda for several composables; switchId selects which one is called again.
public final class DispatchLambda implements qb.Function2 {
    /**
     * Values 0 to 4 pick a specific branch in invoke; any other value, such as 5, reaches the
     * final f1_2.a call.
     */
    public final int switchId;
    /**
     * Used to build the int each branch passes last. Most branches pass arity | 1 to z0.b_2.E,
     * branch 1 ORs 1 into E's result instead, and branch 0 passes arity unchanged as its own
     * argument.
     */
    public final int arity;

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * The caller supplies switchId directly and must put each argument in the slot its branch
     * reads.
     */
    public DispatchLambda(Object first, Object second, Object third, Object fourth, Object fifth, int arity, int switchId) {
        this.switchId = switchId;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    this.fifth = fifth;
    this.arity = arity;
    }

    /**
     * Fixes switchId at 4 and puts state in third and modifier in second, the slots branch 4 reads
     * them from.
     */
    public DispatchLambda(String text, r.c_2 state, l1.s_2 modifier, qb.f_2 content, qb.a_2 action, int arity) {
        this.switchId = 4;
        this.first = text;
        this.third = state;
        this.second = modifier;
        this.fourth = content;
        this.fifth = action;
        this.arity = arity;
    }

    /**
     * Fixes switchId at 0 and stores model through contentScale in the first to fifth slots, the
     * order branch 0 reads them.
     */
    public DispatchLambda(n_2 model, l1.s_2 modifier, qb.Function1 callback, l1.e_2 alignment, i2.k_2 contentScale, int flags, int arity) {
        this.switchId = 0;
        this.first = model;
        this.second = modifier;
        this.third = callback;
        this.fourth = alignment;
        this.fifth = contentScale;
        this.arity = arity;
    }

    @Override
    public Object invoke(Object a, Object b) {
        // Only a is read, cast to z0.Composer in every branch, and each branch returns cb.Unit.a.
        int switchId1 = switchId;
        if (switchId1 == 0) {
            n_2 model = (n_2) first;
            l1.s_2 modifier = (l1.s_2) second;
            qb.Function1 callback = (qb.Function1) third;
            l1.e_2 alignment = (l1.e_2) fourth;
            i2.k_2 contentScale = (i2.k_2) fifth;
            z0.Composer composerB = (z0.Composer) a;
            // Here E gets the constant 1572913, and arity follows as a separate final argument.
            s_2.a(model, modifier, callback, alignment, contentScale, composerB, z0.b_2.E(1572913), arity);
            return cb.Unit.a;
        }

        if (switchId1 == 1) {
            h1.d_2 lambda = (h1.d_2) first;
            z0.Composer composerB = (z0.Composer) a;
            // Here 1 is ORed after E, while the later branches OR it into arity before calling E.
            int changed = z0.b_2.E(arity) | 1;
            // Slots second to fifth go through as Object without casts.
            lambda.c(second, third, fourth, fifth, composerB, changed);
            return cb.Unit.a;
        }

        if (switchId1 == 2) {
            r1_2 scope = (r1_2) first;
            p1_2 state = (p1_2) second;
            o.x_2 content = (o.x_2) fifth;
            z0.Composer composerB = (z0.Composer) a;
            int changed = z0.b_2.E(arity | 1);
            // third and fourth are passed without casts; only fifth is cast, to o.x_2.
            v1_2.a(scope, state, third, fourth, content, composerB, changed);
            return cb.Unit.a;
        }

        if (switchId1 == 3) {
            app.cashback.model.SelectionConfig config = (app.cashback.model.SelectionConfig) first;
            Set selected = (Set) second;
            String title = (String) third;
            qb.a_2 onConfirm = (qb.a_2) fourth;
            qb.a_2 onDismiss = (qb.a_2) fifth;
            z0.Composer composerB = (z0.Composer) a;
            app.cashback.ui.CashbackScreensKt.selectionSection(config, selected, title, onConfirm, onDismiss, composerB, z0.b_2.E(arity | 1));
            return cb.Unit.a;
        }

        if (switchId1 == 4) {
             String text = (String) first;
             r.c_2 state = (r.c_2) third;
             l1.s_2 modifier = (l1.s_2) second;
             qb.f_2 content = (qb.f_2) fourth;
             qb.a_2 action = (qb.a_2) fifth;
             z0.Composer composerB = (z0.Composer) a;
             r.h_2.c(text, state, modifier, content, action, composerB, z0.b_2.E(arity | 1));
             return cb.Unit.a;
        }

        // Reached by any switchId outside 0 to 4.
        h0_2 first1 = (h0_2) first;
        g2_2 second1 = (g2_2) second;
        u3_2 third1 = (u3_2) third;
        v4_2 fourth1 = (v4_2) fourth;
        h1.d_2 content = (h1.d_2) fifth;
        z0.Composer composerB = (z0.Composer) a;
        f1_2.a(first1, second1, third1, fourth1, content, composerB, z0.b_2.E(arity | 1));
        return cb.Unit.a;
    }
}
