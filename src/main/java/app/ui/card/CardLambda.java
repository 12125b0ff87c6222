/*
 * Composable callback that runs Card.CardContent again with the arguments captured at
 * construction: title, modifier, click action, style, flags, colors and both paddings. The
 * composition can therefore call the card again with the same inputs.
 */
package app.ui.card;

import lang.Unit;

import widgets.Card;

import ui.Modifier;

import functions.Action;

import functions.Function2;

import text.TextStyle;

import foundation.ColorSet;

import runtime.Composer;

import runtime.ComposerUpdater;

public final class CardLambda implements Function2 {

    // Fields
    public final String title;
    public final Modifier modifier;
    public final Action onClick;
    public final TextStyle shape;
    public final int flags;
    public final ColorSet colors;
    public final long startPadding;
    public final long endPadding;

    public final int changedFlags;  // $changed  (from @Composable param-changed chain)
    public final int defaultFlags;  // $default (from $default param)

    public CardLambda(String title, Modifier modifier, Action onClick, TextStyle shape,
            int flags, ColorSet colors, long startPadding, long endPadding, int changedFlags, int defaultFlags) {
        this.title = title;
        this.modifier = modifier;
        this.onClick = onClick;
        this.shape = shape;
        this.flags = flags;
        this.colors = colors;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Only the composer is taken from the call arguments. The changed flags passed on are the
     * stored changedFlags with the lowest bit forced on before updateChangedFlags runs: 4 becomes
     * 5, and 5 stays 5. defaultFlags goes through unchanged.
     */
    public Object invoke(Object composer1, Object composer) {
        final Composer composer2 = (Composer) composer1;
        final int intValue = ((Integer) composer).intValue();
        final int changedFlag = ComposerUpdater.updateChangedFlags(changedFlags | 1);

        Card.CardContent(title, modifier, onClick, shape, flags, colors, startPadding, endPadding, composer2, changedFlag, defaultFlags);

        return Unit.INSTANCE;
    }
}
