/*
 * Stores the arguments of one of two composable calls as a two-argument function that is called
 * with a Composer. The TextStyle constructor sets variant 0, which leads to label, and the
 * Function0 constructor sets variant 1, which leads to actionItem. The shared field extra holds
 * the style or the action. flags plays a different part in each branch: change bits for label, but
 * a plain first argument for actionItem.
 */
package ui.state;

import functions.Function0;
import functions.Function2;

import lang.Unit;

import layout.Modifier;

import results.ResultKt;

import runtime.Composer;
import runtime.RecomposeScopeImpl;

import text.TextStyle;

import app.assistant4.AssistantBlocksKt;

final public class ScreenContentLambda implements Function2 {
    final public int variant;
    final public int flags;
    final public long color;
    final public String title;
    final public String subtitle;
    final public Modifier modifier;
    /**
     * Typed Object because it holds a TextStyle for variant 0 and a Function0 for variant 1;
     * invoke casts it by variant.
     */
    final public Object extra;
    final public int defaults;

    /**
     * mask is accepted but not stored, so it has no effect on invoke.
     */
    public ScreenContentLambda(int flags, long color, String title, String subtitle, Modifier modifier, Function0 extra, int mask, int defaults) {
        this.variant = 1;
        this.flags = flags;
        this.color = color;
        this.title = title;
        this.subtitle = subtitle;
        this.modifier = modifier;
        this.extra = extra;
        this.defaults = defaults;
    }

    @Override
    final public Object invoke(Object object, Object object2) {
        switch (variant) {
            case 0: {
                TextStyle style = (TextStyle) extra;
                Composer composer = (Composer) object;
                // Example: flags 6 is sent as 6 | 1 = 7 through updateChangedFlags.
                int changed = RecomposeScopeImpl.updateChangedFlags(this.flags | 1);
                ResultKt.label(title, modifier, style, this.color, subtitle, composer, changed, defaults);
                break;
            }
            // Only the two constructors set variant, so only objects built with the Function0
            // constructor reach this branch.
            default: {
                Function0 action = (Function0) extra;
                Composer composer = (Composer) object;
                // The change bits here are built from 1 alone; flags does not contribute to them
                // in this branch.
                int changed = RecomposeScopeImpl.updateChangedFlags(1);
                AssistantBlocksKt.actionItem(flags, this.color, title, subtitle, modifier, action, composer, changed, defaults);
                break;
            }
        }
        return Unit.instance;
    }

    public ScreenContentLambda(String title, Modifier modifier, TextStyle extra, long color, String subtitle, int flags, int defaults) {
        this.variant = 0;
        this.title = title;
        this.modifier = modifier;
        this.extra = extra;
        this.color = color;
        this.subtitle = subtitle;
        this.flags = flags;
        this.defaults = defaults;
    }
}
