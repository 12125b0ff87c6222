/*
 * Holds one shared SizeModifierElement built with linear easing.
 */
package app.ripple;

import androidx.compose.animation.core.EasingKt;
import app.core.SizeModifierElement;

public abstract class RippleSpec {
    public static final SizeModifierElement spec = new SizeModifierElement(15, 0, EasingKt.getLinearEasing());
}
