/*
 * A Function2 that calls AgentEvent.content again with the values captured at construction. It
 * draws against the Composer passed as the first argument. The second argument is ignored, and the
 * call always returns Unit.
 */
package app.navigation4;

import drawing.BitmapResult;

import functions.Function0;
import functions.Function2;

import graphics.ColorValue;

import kotlin.Unit;

import runtime.Composer;
import runtime.ComposerUpdater;

import screens.AgentEvent;

import text.TextStyle;

import ui.Modifier;

public final class ScreenContentLambda implements Function2 {

    public final String title;
    public final Modifier textStyle;
    public final boolean enabled;
    public final long durationA;
    public final long durationB;
    public final ColorValue shape;
    public final float paddingStart;
    public final float paddingEnd;
    public final TextStyle colors;
    public final BitmapResult border;
    public final float elevation;
    public final Function0 contentAlignment;
    public final int minLines;
    public final int maxLines;
    public final int flags;

    public ScreenContentLambda(String title, Modifier textStyle, boolean enabled,
                               long durationA, long durationB, ColorValue shape,
                               float paddingStart, float paddingEnd, TextStyle colors,
                               BitmapResult border, float elevation, Function0 contentAlignment,
                               int minLines, int maxLines, int flags) {
        this.title = title; this.textStyle = textStyle; this.enabled = enabled;
        this.durationA = durationA; this.durationB = durationB; this.shape = shape;
        this.paddingStart = paddingStart; this.paddingEnd = paddingEnd;
        this.colors = colors; this.border = border; this.elevation = elevation;
        this.contentAlignment = contentAlignment;
        this.minLines = minLines; this.maxLines = maxLines; this.flags = flags;
    }

    @Override
    public Object invoke(Object o, Object o2) {
        Composer composer = (Composer) o;
        // minLines is passed through updateChangedFlags with its lowest bit forced on, and
        // maxLines is passed through as is. For example, a minLines of 4 goes in as 5, while 5
        // stays 5. Both results become the two flag arguments of content, and flags is passed
        // unchanged.
        int lowBits = ComposerUpdater.updateChangedFlags(minLines | 1);
        int changed1 = ComposerUpdater.updateChangedFlags(maxLines);
        AgentEvent.content(title, textStyle, enabled, durationA, durationB, shape,
                paddingStart, paddingEnd, colors, border, elevation, contentAlignment,
                composer, lowBits, changed1, flags);
        return Unit.INSTANCE;
    }
}
