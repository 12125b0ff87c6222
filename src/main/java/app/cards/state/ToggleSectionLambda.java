/*
 * Composable callback that redraws one card. It calls CardsScreenKt.CardItem with the card, its
 * enabled, visible and expanded flags, and the toggle callback, all captured at construction.
 */
package app.cards.state;

import kotlin.Unit;

import app.cashback.model.CashbackCard;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;

import androidx.compose.runtime.RecomposeScopeImplKt;

public final class ToggleSectionLambda implements Function2 {

    // Fields
    public final CashbackCard state;
    public final boolean enabled;
    public final boolean visible;
    public final boolean expanded;
    public final Function1 onToggle;

    public ToggleSectionLambda(CashbackCard state, boolean enabled,
            boolean visible, boolean expanded, Function1 onToggle, int modifier) {
        this.state = state;
        this.enabled = enabled;
        this.visible = visible;
        this.expanded = expanded;
        this.onToggle = onToggle;
    }

    /**
     * The composer comes from the first argument. Every call passes CardItem the same changed
     * flags, computed from the constant 1 through updateChangedFlags.
     */
    public Object invoke(Object composer1, Object composer) {
        final Composer composer2 = (Composer) composer1;
        final int intValue = ((Integer) composer).intValue();
        final int changedFlag = RecomposeScopeImplKt.updateChangedFlags(1);

        CardsScreenKt.CardItem(state, enabled, visible, expanded, onToggle, composer2, changedFlag);

        return Unit.INSTANCE;
    }
}
