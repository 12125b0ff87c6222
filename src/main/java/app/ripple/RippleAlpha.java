/*
 * Holder of four fixed ripple alphas. Every instance equals every other, and hashCode and toString
 * are built only from the same constants, so they agree with equals.
 */
package app.ripple;

import app.lambdas.ComposerGroupHelper;

public final class RippleAlpha {
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof RippleAlpha;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(0.1f) + ComposerGroupHelper.mixHash(0.08f, ComposerGroupHelper.mixHash(0.1f, Float.hashCode(0.16f) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        // Prints the constants in the fixed order dragged, focused, hovered, pressed.
        StringBuilder sb = new StringBuilder("RippleAlpha(draggedAlpha=");
        sb.append(0.16f);
        sb.append(", focusedAlpha=");
        sb.append(0.1f);
        sb.append(", hoveredAlpha=");
        sb.append(0.08f);
        sb.append(", pressedAlpha=");
        sb.append(0.1f);
        sb.append(')');
        return sb.toString();
    }
}
