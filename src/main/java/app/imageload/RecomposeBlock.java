/*
 * Captures four arguments and an arity. On invoke it casts them back for one of eleven composable
 * calls chosen by switchId, passing the composer from the first argument. Several constructors
 * store their arguments in swapped order so that each branch finds them in the slots it reads.
 */
package app.imageload;

import app.dispatch3.i1_2;

import app.state2.w0_2;

import compose.ui.u4_2;

// Restart lambda for several composables; switchId selects which one is called again.
public final class RecomposeBlock implements qb.Function2 {
    public final int switchId;
    /**
     * Forwarded through z0.b_2.E with the low bit set in most branches; branch 1 sets the bit
     * after E, and branch 3 and the final call pass it unchanged.
     */
    public final int arity;

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * General form for branches that have no dedicated constructor.
     */
    public RecomposeBlock(Object first, Object second, Object third, Object fourth, int arity, int switchId) {
        this.switchId = switchId;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.arity = arity;
    }

    /**
     * Fixes switchId at 3 and stores the arguments in declaration order.
     */
    public RecomposeBlock(String text, qb.a_2 onClick, i1_2 bg, h1.d_2 content, int flags, int arity) {
        this.switchId = 3;
        this.first = text;
        this.second = onClick;
        this.third = bg;
        this.fourth = content;
        this.arity = arity;
    }

    /**
     * Fixes switchId at 10, which no numbered branch matches, so invoke reaches the
     * IconLibrary.icon call. fontFamily goes into second and modifier into first because that
     * final call reads them from those slots.
     */
    public RecomposeBlock(String fontFamily, l1.s_2 modifier, v2.p0_2 style, qb.Function1 content, int flags, int arity) {
        this.switchId = 10;
        this.second = fontFamily;
        this.first = modifier;
        this.third = style;
        this.fourth = content;
        this.arity = arity;
    }

    /**
     * Fixes switchId at 6, the branch that calls w0.x_2.a.
     */
    public RecomposeBlock(l3.x_2 state, h1.d_2 firstSlot, u4_2 style, h1.d_2 secondSlot, int arity) {
        this.switchId = 6;
        this.first = state;
        this.second = firstSlot;
        this.third = style;
        this.fourth = secondSlot;
        this.arity = arity;
    }

    /**
     * Puts the modifier in first and the leading value in second, which is the layout that
     * branches 5, 7, 9 and the final call read.
     */
    public RecomposeBlock(Object second, l1.s_2 first, Object third, cb.e_2 fourth, int arity, int switchId) {
        this.switchId = switchId;
        this.second = second;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.arity = arity;
    }

    @Override
    public Object invoke(Object a, Object b) {
        int switchId1 = switchId;

        if (switchId1 == 0) {
            // Passes the AsyncImagePainter from second on to s_2.b along with its modifier,
            // alignment and content scale.
            l1.s_2 modifier = (l1.s_2) first;
            AsyncImagePainter painter = (AsyncImagePainter) second;
            l1.e_2 alignment = (l1.e_2) third;
            i2.k_2 contentScale = (i2.k_2) fourth;
            z0.Composer composerB = (z0.Composer) a;
            s_2.b(modifier, painter, alignment, contentScale, composerB, z0.b_2.E(arity | 1));
            return cb.Unit.a;
        }

        if (switchId1 == 1) {
            h1.d_2 lambda = (h1.d_2) first;
            z0.Composer composerB = (z0.Composer) a;
            int changed = z0.b_2.E(arity) | 1;
            lambda.f(second, third, fourth, composerB, changed);
            return cb.Unit.a;
        }

        if (switchId1 == 2) {
            l1.s_2 modifier = (l1.s_2) first;
            q0.x_2 state = (q0.x_2) second;
            qb.Function1 content = (qb.Function1) third;
            h1.d_2 lambda = (h1.d_2) fourth;
            z0.Composer composerB = (z0.Composer) a;
            w0_2.c(modifier, state, content, lambda, composerB, z0.b_2.E(arity | 1));
            return cb.Unit.a;
        }

        if (switchId1 == 3) {
            String text = (String) first;
            qb.a_2 onClick = (qb.a_2) second;
            i1_2 bg = (i1_2) third;
            h1.d_2 content = (h1.d_2) fourth;
            z0.Composer composerB = (z0.Composer) a;
            // This target takes a fixed E(3073) value and the raw arity as separate arguments.
            app.cashback.ui.CashbackScreensKt.topBarWithBack(text, onClick, bg, content, composerB, z0.b_2.E(3073), arity);
            return cb.Unit.a;
        }

        if (switchId1 == 4) {
            app.cashback.model.PurchaseSetting s = (app.cashback.model.PurchaseSetting) first;
            app.cashback.tasks.ui.TaskCardMode mode = (app.cashback.tasks.ui.TaskCardMode) second;
            qb.a_2 onOpen = (qb.a_2) third;
            qb.Function1 info = (qb.Function1) fourth;
            z0.Composer composerB = (z0.Composer) a;
            cashback.tasks.ui.TasksScreenKt.TaskCard(s, mode, onOpen, info, composerB, z0.b_2.E(arity | 1));
            return cb.Unit.a;
        }

        if (switchId1 == 5) {
            qb.a_2 onClick = (qb.a_2) second;
            l1.s_2 modifier = (l1.s_2) first;
            l3.r_2 colors = (l3.r_2) third;
            h1.d_2 content = (h1.d_2) fourth;
            z0.Composer composerB = (z0.Composer) a;
            v0.i_2.d(onClick, modifier, colors, content, composerB, z0.b_2.E(arity | 1));
            return cb.Unit.a;
        }

        if (switchId1 == 6) {
            l3.x_2 state = (l3.x_2) first;
            h1.d_2 firstSlot = (h1.d_2) second;
            u4_2 style = (u4_2) third;
            h1.d_2 secondSlot = (h1.d_2) fourth;
            z0.Composer composerB = (z0.Composer) a;
            w0.x_2.a(state, firstSlot, style, secondSlot, composerB, z0.b_2.E(arity | 1));
            return cb.Unit.a;
        }

        if (switchId1 == 7) {
            app.listing.model.SortOption sort = (app.listing.model.SortOption) second;
            l1.s_2 modifier = (l1.s_2) first;
            qb.Function1 onSelect = (qb.Function1) third;
            qb.Function1 onDismiss = (qb.Function1) fourth;
            z0.Composer composerB = (z0.Composer) a;
            app.listing.ListComponentsKt.SortOptionsSheet(sort, modifier, onSelect, onDismiss, composerB, z0.b_2.E(arity | 1));
            return cb.Unit.a;
        }

        if (switchId1 == 8) {
            l1.s_2 modifier = (l1.s_2) first;
            qb.a_2 action = (qb.a_2) second;
            qb.a_2 action2 = (qb.a_2) third;
            qb.a_2 action3 = (qb.a_2) fourth;
            z0.Composer composerB = (z0.Composer) a;
            app.listing.ListComponentsKt.FooterActions(modifier, action, action2, action3, composerB, z0.b_2.E(arity | 1));
            return cb.Unit.a;
        }

        if (switchId1 == 9) {
            String message = (String) second;
            l1.s_2 modifier = (l1.s_2) first;
            qb.a_2 action = (qb.a_2) third;
            h1.d_2 content = (h1.d_2) fourth;
            z0.Composer composerB = (z0.Composer) a;
            app.listing.ListComponentsKt.EmptyStateMessage(message, modifier, action, content, composerB, z0.b_2.E(arity | 1));
            return cb.Unit.a;
        }

        // Fallback for any switchId outside 0 to 9, including the 10 set by the fontFamily
        // constructor; it passes E(1) and the raw arity.
        String fontFamily = (String) second;
        l1.s_2 modifier = (l1.s_2) first;
        v2.p0_2 style = (v2.p0_2) third;
        qb.Function1 content = (qb.Function1) fourth;
        z0.Composer composerB = (z0.Composer) a;
        app.browser.data.IconLibrary.icon(fontFamily, modifier, style, content, composerB, z0.b_2.E(1), arity);
        return cb.Unit.a;
    }
}
