package app.ripple;

import core.Shape;
import app.core.SizeModifierElement;

public abstract class RippleSpec {
    /**
     * Single shared spec instance, created when the class loads.
     */
    public static final SizeModifierElement spec = new SizeModifierElement(15, 0, Shape.DEFAULT);
}
