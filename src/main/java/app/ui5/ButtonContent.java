/*
 * Holds every argument of one ButtonKt.Button call so that call can be repeated with a new
 * Composer; the second invoke argument is only checked for null and otherwise ignored.
 */
package app.ui5;

import cb.Unit;

import l1.Modifier;

import qb.Function2;

import v2.TextStyle;

import widgets.ButtonKt;

import z0.Composer;

// Restarts the button composable with the captured arguments.
public final class ButtonContent implements Function2 {
    public final int $$changed;
    public final int $$default;
    public final long $backgroundColor;
    public final TextStyle $border;
    public final float $borderColor;
    public final qb.a_2 $contentColor;
    public final String $label;
    public final Modifier $modifier;
    public final String $style;
    public final w1.b_2 $textStyle;

    /**
     * Arguments are stored in the same order in which invoke later passes them to Button.
     */
    public ButtonContent(String label, Modifier modifier, String style, w1.b_2 textStyle, long backgroundColor, TextStyle border, float borderColor, qb.a_2 contentColor, int changed, int defaults) {
        this.$label = label;
        this.$modifier = modifier;
        this.$style = style;
        this.$textStyle = textStyle;
        this.$backgroundColor = backgroundColor;
        this.$border = border;
        this.$borderColor = borderColor;
        this.$contentColor = contentColor;
        this.$$changed = changed;
        this.$$default = defaults;
    }

    @Override
    public final Object invoke(Object composerObject, Object force) {
        Composer composer = (Composer) composerObject;
        ((Integer) force).getClass();
        // The low bit of the captured changed flags is set before they go through z0.b_2.E, while
        // the default mask is passed on unchanged.
        ButtonKt.Button(this.$label, this.$modifier, this.$style, this.$textStyle, this.$backgroundColor, this.$border, this.$borderColor, this.$contentColor, composer, z0.b_2.E(this.$$changed | 1), this.$$default);
        return Unit.a;
    }
}
