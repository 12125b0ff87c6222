/*
 * Bundles four captured objects and a kind code into one two-argument composable callback. invoke
 * casts the captured objects according to kind and forwards them, with the composer, to one
 * rendering function. Kinds 0 to 2 and the default branch (reached by kind 4) re-invoke a
 * composable with fresh changed flags. Kind 3 builds a button whose action object is remembered
 * across recompositions. The constructors fix which field holds which argument, so a field's
 * meaning depends on kind.
 */
package app.lambdas;

import actions.ScrollRange;
import assistant.AssistantProduct;
import composable.ShapeSpec;
import core.Unit;
import functions.Action;
import functions.Function1;
import functions.Function2;
import material.Buttons;
import material.SheetInsets;
import material.SheetProperties;
import material.SheetState;
import material.Sheets;
import app.product.ui.ProductComposables;
import runtime.Composer;
import runtime.ComposerEmpty;
import runtime.ComposerUpdater;
import runtime.MutableState;
import runtime.State;
import singletons.StateOps;
import text.StringsJVM;
import topbar.TopBars;
import ui.Modifier;

public final class ComposeAction implements Function2 {
    /**
     * Selects the switch branch; the typed constructors set 1, 3 or 4, and the generic constructor
     * takes it as given.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The default label comes before case 1 in the source, but Java matches by value, so it
        // runs only for kinds other than 0 to 3, such as 4.
        switch (this.kind) {
            case 0: {
                Action action = (Action) this.first;
                Modifier modifier = (Modifier) this.second;
                LayoutScope third = (LayoutScope) this.third;
                MeasurePolicy fourth = (MeasurePolicy) this.fourth;
                Composer layoutComposer = (Composer) composer;
                ((Number) changed).intValue();
                SlotRenderer.renderLayout(action, modifier, third, fourth, layoutComposer, ComposerUpdater.updateChangedFlags(1));
                return Unit.INSTANCE;
            }


            default: {
                AssistantProduct product = (AssistantProduct) this.third;
                Modifier modifier = (Modifier) this.second;
                String descriptionOverride = (String) this.fourth;
                Action actionLabel = (Action) this.first;
                Composer composeAction = (Composer) composer;
                ((Number) changed).intValue();
                ProductComposables.ProductCard(product, modifier, descriptionOverride, actionLabel, composeAction, ComposerUpdater.updateChangedFlags(1));
                return Unit.INSTANCE;
            }

            case 1: {
                String title = (String) this.second;
                Action onBack = (Action) this.first;
                ShapeSpec firstSlot = (ShapeSpec) this.third;
                ShapeSpec secondSlot = (ShapeSpec) this.fourth;
                Composer action2 = (Composer) composer;
                ((Number) changed).intValue();
                // The top bar gets a fixed flag value rather than anything derived from the
                // caller's flags.
                TopBars.showTopBar(title, onBack, firstSlot, secondSlot, action2, ComposerUpdater.updateChangedFlags(3457));
                return Unit.INSTANCE;
            }

            case 2: {
                SheetState sheetState = (SheetState) this.first;
                SheetInsets insets = (SheetInsets) this.second;
                SheetProperties properties = (SheetProperties) this.third;
                ShapeSpec content = (ShapeSpec) this.fourth;
                Composer composable = (Composer) composer;
                ((Number) changed).intValue();
                Sheets.render(sheetState, insets, properties, content, composable, ComposerUpdater.updateChangedFlags(385));
                return Unit.INSTANCE;
            }

            case 3: {
                Function1 callback = (Function1) this.first;
                String label = (String) this.second;
                State input = (MutableState) this.third;
                MutableState state = (MutableState) this.fourth;
                Composer innerComposer = (Composer) composer;
                int changedFlags = (Integer) changed;
                // The second argument is true unless the low two bits of the flags equal 2; when
                // shouldExecute returns false, skipGroup is called and no new button is emitted.
                if (innerComposer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    // The non-short-circuit | makes all four changed() calls run every time,
                    // whatever the earlier ones return.
                    boolean invalid = innerComposer.changed(callback) | innerComposer.changed(label) | innerComposer.changed(input) | innerComposer.changed(state);
                    Object remembered = innerComposer.rememberedValue();
                    // A new ScrollRange is built only when a capture changed or nothing was
                    // remembered yet (EMPTY); otherwise the stored object is reused, so the button
                    // keeps the same action instance.
                    if (invalid || remembered == ComposerEmpty.EMPTY) {
                        ScrollRange captured = new ScrollRange(callback, label, input, state, 11);
                        innerComposer.updateRememberedValue(captured);
                        remembered = captured;
                    }
                    // The enabled argument is true only while the input text is not blank, e.g. "
                    // " gives false and "a" gives true; the remembered object is passed as the
                    // button's Action.
                    Buttons.button((Action) remembered, null, !StringsJVM.isBlank((String) input.getValue()), null, null, null, StateOps.lambda7, innerComposer, 805306368, 506);
                } else {
                    innerComposer.skipGroup();
                }
                return Unit.INSTANCE;
            }

        }


    }

    /**
     * Generic constructor: the caller chooses kind and fills the fields in order; the int i
     * argument is not stored.
     */
    public ComposeAction(Object first, Object second, Object third, Object fourth, int i, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Fixes kind 1; the title goes into second and onBack into first, matching how case 1 reads
     * them back; i is not stored.
     */
    public ComposeAction(String title, Action onBack, ShapeSpec firstSlot, ShapeSpec secondSlot, int i) {
        this.kind = 1;
        this.second = title;
        this.first = onBack;
        this.third = firstSlot;
        this.fourth = secondSlot;

    }

    /**
     * Fixes kind 3; case 3 reads callback, label, input and state back from first to fourth in
     * this order.
     */
    public ComposeAction(Function1 callback, String label, MutableState input, MutableState state) {
        this.kind = 3;
        this.first = callback;
        this.second = label;
        this.third = input;
        this.fourth = state;
    }

    /**
     * Kind 4 has no case label, so invoke handles it in the default branch, which reads product
     * from third and actionLabel from first.
     */
    public ComposeAction(AssistantProduct product, Modifier modifier, String descriptionOverride, Action actionLabel, int i) {
        this.kind = 4;
        this.third = product;
        this.second = modifier;
        this.fourth = descriptionOverride;
        this.first = actionLabel;

    }


}
