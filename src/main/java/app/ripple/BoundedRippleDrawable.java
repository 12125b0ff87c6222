/*
 * RippleDrawable whose bounded flag chooses its mask: bounded instances get a ColorDrawable mask
 * that confines the ripple, and unbounded ones get none. isProjected reports true only while an
 * unbounded instance is inside getDirtyBounds.
 */
package app.ripple;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.compose.ui.graphics.Color;

public final class BoundedRippleDrawable extends RippleDrawable {
    public final boolean bounded;
    public Color stateLayer;
    public Integer overrideColor;
    public boolean projected;

    public BoundedRippleDrawable(boolean bounded) {
        super(ColorStateList.valueOf(-16777216), null, bounded ? new ColorDrawable(-1) : null);
        this.bounded = bounded;
    }

    @Override
    public final Rect getDirtyBounds() {
        Rect dirtyBounds;
        if (!bounded) {
            this.projected = true;
        }
        dirtyBounds = super.getDirtyBounds();
        // Cleared after the superclass call so isProjected goes back to false at all other times.
        this.projected = false;
        return dirtyBounds;
    }

    @Override
    public final boolean isProjected() {
        return this.projected;
    }
}
