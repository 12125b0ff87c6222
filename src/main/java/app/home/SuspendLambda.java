/*
 * Stores the arguments of one of three composable calls as a two-argument function that is later
 * called with a Composer. Each constructor fixes the variant and places its arguments in the
 * untyped fields target and handler, and invoke casts them back for that variant. Every branch
 * sends the stored changed bits with the lowest bit set through updateChangedFlags.
 */
package app.home;

import functions.Function0;
import functions.Function1;
import functions.Function2;

import graphics.Shape;

import lang.Unit;

import layout.Modifier;

import material.ControlColors;
import material.Controls;

import runtime.Composer;
import runtime.RecomposeScopeImpl;

final public class SuspendLambda implements Function2 {
    final public boolean enabled;
    final public int changed;
    /**
     * Holds a MainUiState, a Modifier or a Shape, depending on variant; the cast in invoke must
     * match the constructor that set it.
     */
    final public Object target;
    /**
     * Holds the event callback, the click action or the ControlColors, paired with target by
     * variant.
     */
    final public Object handler;
    public final int variant;


    public SuspendLambda(MainUiState state, boolean enabled, Function1 onEvent, int changed) {
        this.variant = 0;
        this.target = state;
        this.enabled = enabled;
        this.handler = onEvent;
        this.changed = changed;
    }


    public SuspendLambda(Modifier modifier, Function0 onClick, boolean enabled, int changed) {
        this.variant = 1;
        this.target = modifier;
        this.handler = onClick;
        this.enabled = enabled;
        this.changed = changed;
    }

    public SuspendLambda(boolean enabled, Shape shape, ControlColors colors, int changed) {
        this.variant = 2;
        this.enabled = enabled;
        this.target = shape;
        this.handler = colors;
        this.changed = changed;
    }

    @Override
    final public Object invoke(Object obj, Object obj2) {
        // Read once for all branches, since every constructor stores enabled.
        boolean enabled = this.enabled;
        switch (variant) {
            case 0:
                // Example: changed 4 is sent as 4 | 1 = 5 through updateChangedFlags.
                MainScreen.content((MainUiState) this.target, enabled, (Function1) this.handler, (Composer) obj, RecomposeScopeImpl.updateChangedFlags(this.changed | 1));
                break;
            case 1:
                Controls.toggle((Modifier) this.target, (Function0) this.handler, enabled, (Composer) obj, RecomposeScopeImpl.updateChangedFlags(this.changed | 1));
                break;
            // Only the three constructors set variant, so only objects built with the Shape
            // constructor reach the default branch.
            default:
                Shape shape = (Shape) this.target;
                ControlColors colors = (ControlColors) this.handler;
                Composer composer = (Composer) obj;
                int flags = RecomposeScopeImpl.updateChangedFlags(this.changed | 1);
                Controls.indicator(enabled, shape, colors, composer, flags);
                break;
        }
        return Unit.instance;
    }
}
