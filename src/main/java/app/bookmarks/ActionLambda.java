/*
 * Packs a modifier and a variant number into a two-argument function that is called with a
 * Composer and an Integer. Invoking it passes the modifier to one of four composables chosen by
 * variant, then returns Unit. The Integer is unboxed but its value is never used, so a null there
 * throws.
 */
package app.bookmarks;

import app.cashback.ui.CashbackScreensKt;

import foundation.BoxMeasurePolicy;

import functions.Function2;

import lang.Unit;

import layout.Modifier;

import runtime.Composer;
import runtime.RecomposeScopeImpl;

import shared.Placeholders;

import app.assistant4.AssistantBlocksKt;

final public class ActionLambda implements Function2 {
    final public int variant;
    final public Modifier modifier;


    /**
     * The changed argument is not kept; only modifier and variant reach invoke.
     */
    public ActionLambda(Modifier modifier, int changed, int variant) {
        this.variant = variant;
        this.modifier = modifier;
    }


    @Override
    final public Object invoke(Object obj, Object num) {
        Composer composer = (Composer) obj;
        ((Integer) num).intValue();
        // Variants 0, 1 and 2 pick placeholder, header and box; any other value, negative ones
        // included, falls through to block.
        switch (variant) {
            case 0: {
                int flags = RecomposeScopeImpl.updateChangedFlags(1);
                Placeholders.placeholder(this.modifier, composer, flags);
                break;
            }
            case 1: {
                // Only header gets flags built from 7; the other three branches build theirs from
                // 1.
                int flags = RecomposeScopeImpl.updateChangedFlags(7);
                CashbackScreensKt.header(this.modifier, composer, flags);
                break;
            }
            case 2: {
                int flags = RecomposeScopeImpl.updateChangedFlags(1);
                BoxMeasurePolicy.box(this.modifier, composer, flags);
                break;
            }
            default: {
                int flags = RecomposeScopeImpl.updateChangedFlags(1);
                AssistantBlocksKt.block(this.modifier, composer, flags);
                break;
            }
        }
        return Unit.instance;
    }
}
