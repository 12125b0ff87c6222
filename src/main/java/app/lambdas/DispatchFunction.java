/*
 * Captures a target, two more objects, a count and a kind code so that one Function2 can re-run
 * one of fifteen composables with the same arguments. invoke takes a composer and a changed value,
 * discards the changed value, and passes the composer and flags built from count to the composable
 * chosen by kind. In most kinds the flags are updateChangedFlags(count | 1). DelegatingStore
 * installs kind 1 as its scope updater, so invoking it repeats DelegatingStore.render with the
 * captured key, shape and flags.
 */
package app.lambdas;

import composable.ShapeSpec;
import core.Unit;
import dialogs.DialogState;
import feature.FeatureScreenKt;
import functions.Action;
import functions.ContentSlot;
import functions.Function1;
import functions.Function2;
import app.browser.ui.HomeScreenKt;
import intents.DialogIntent;
import items.RowContent;
import labels.Labeled;
import labels.Telemetry;
import layouts.Layouts;
import material.Layout;
import rows.Defaults;
import rows.ListRows;
import runtime.ButtonTexts;
import runtime.Composer;
import runtime.ComposerUpdater;
import runtime.MutableState;
import saveable.Overlay;
import scaffold.Scaffold;
import screen.StateHolder;
import sessions.SessionHolder;
import state.ScreenState;
import state.StateBinding;
import app.tabs.TabsScreenKt;
import app.tabs.TabsUiState;
import ui.Modifier;
import ui.StackProgressState;

public final class DispatchFunction implements Function2 {
    public final int kind;
    /**
     * In most kinds, the caller's original changed flags, which are ORed with 1 before
     * updateChangedFlags; kind 0 passes count as a plain argument and kind 10 as a trailing
     * argument.
     */
    public final int count;
    public final Object target;
    public final Object first;
    public final Object second;

    /**
     * Fixes kind 0; here count sits between first and second, unlike the generic constructor's
     * order; i is not stored.
     */
    public DispatchFunction(SlotProvider provider, Object first, int count, Object second, int i) {
        this.kind = 0;
        this.target = provider;
        this.first = first;
        this.count = count;
        this.second = second;
    }


    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int kind = this.kind;
        int i = this.count;
        Object second = this.second;
        Object obj = this.first;
        Unit unit = Unit.INSTANCE;
        Object t = this.target;


        switch (kind) {

            case 0: {
                SlotProvider provider = (SlotProvider) t;
                Composer composer = (Composer) arg1;
                ((Number) arg2).intValue();
                int i2 = ComposerUpdater.updateChangedFlags(1);
                // Kind 0 reads the fields directly, and its flags are always
                // updateChangedFlags(1), whatever count holds.
                SlotRenderer.render(provider, this.first, this.count, this.second, composer, i2);
                return unit;
            }

            case 1: {
                DelegatingStore store = (DelegatingStore) t;
                ShapeSpec content = (ShapeSpec) second;
                Composer composer = (Composer) arg1;
                ((Number) arg2).intValue();
                // first is the key and second the shape captured by DelegatingStore.render, and
                // count is that call's changed value, so this repeats the outer call.
                store.render(obj, content, composer, ComposerUpdater.updateChangedFlags(1 | i));
                return unit;
            }

            case 2: {
                DialogState dialogState = (DialogState) this.target;
                Action onReject = (Action) this.first;
                Action onAllow = (Action) this.second;
                Composer composer = (Composer) arg1;
                ((Number) arg2).intValue();
                HomeScreenKt.homeDialog(dialogState, onReject, onAllow, composer, ComposerUpdater.updateChangedFlags(1 | i));
                return unit;
            }

            case 3: {
                StateHolder stateHolder = (StateHolder) this.target;
                Object[] content = (Object[]) this.first;
                Function1 action = (Function1) this.second;
                Composer innerComposer = (Composer) arg1;
                ((Number) arg2).intValue();
                stateHolder.render(content, action, innerComposer, ComposerUpdater.updateChangedFlags(i | 1));
                return unit;
            }

            case 4: {
                ShapeSpec content = (ShapeSpec) this.target;
                Composer cacheComposer = (Composer) arg1;
                ((Number) arg2).intValue();
                int updatedFlags = ComposerUpdater.updateChangedFlags(i);
                // Kind 4 adds bit 1 after updateChangedFlags rather than before it, unlike the
                // other kinds.
                content.apply(obj, second, cacheComposer, updatedFlags | 1);
                return unit;
            }

            case 5: {
                Overlay handle = (Overlay) this.target;
                ShapeSpec content = (ShapeSpec) this.second;
                Composer overlayComposer = (Composer) arg1;
                ((Number) arg2).intValue();
                handle.show(obj, content, overlayComposer, ComposerUpdater.updateChangedFlags(i | 1));
                return unit;
            }

            case 6: {
                Scaffold scaffold = (Scaffold) this.target;
                RowContent content = (RowContent) this.first;
                Action action = (Action) this.second;
                Composer rowComposer = (Composer) arg1;
                ((Number) arg2).intValue();
                ListRows.row(scaffold, content, action, rowComposer, ComposerUpdater.updateChangedFlags(i | 1));
                return unit;
            }

            case 7: {
                Modifier modifier = (Modifier) this.target;
                ButtonTexts content = (ButtonTexts) this.first;
                ShapeSpec defaults = Defaults.DEFAULT;
                ShapeSpec square = (ShapeSpec) this.second;
                Composer composer2 = (Composer) arg1;
                ((Number) arg2).intValue();
                Layouts.layoutRow(modifier, content, square, composer2, ComposerUpdater.updateChangedFlags(1 | i));
                return unit;
            }

            case 8: {
                androidx.lifecycle.o_2 source = (androidx.lifecycle.o_2) this.target;
                androidx.lifecycle.u_2 owner = (androidx.lifecycle.u_2) this.first;
                Action action = (Action) this.second;
                Composer contentComposer = (Composer) arg1;
                ((Number) arg2).intValue();
                androidx.datastore.preferences.protobuf.p1_2.d(source, owner, action, contentComposer, ComposerUpdater.updateChangedFlags(i | 1));
                return unit;
            }

            case 9: {
                ScreenState screenState = (ScreenState) this.target;
                StackProgressState stackProgressState = (StackProgressState) this.first;
                ShapeSpec content = (ShapeSpec) this.second;
                Composer screenStateComposer = (Composer) arg1;
                ((Number) arg2).intValue();
                StateBinding.bind(screenState, stackProgressState, content, screenStateComposer, ComposerUpdater.updateChangedFlags(i | 1));
                return unit;
            }

            case 10: {
                Modifier modifier2 = (Modifier) this.target;
                Telemetry telemetry = (Telemetry) this.first;
                Function1 dateNavigator = (Function1) this.second;
                Composer composer3 = (Composer) arg1;
                ((Number) arg2).intValue();
                // The only kind whose flags are fixed at updateChangedFlags(1) while count goes as
                // a separate final argument.
                Labeled.renderLabeled(modifier2, telemetry, dateNavigator, composer3, ComposerUpdater.updateChangedFlags(1), this.count);
                return unit;
            }


            case 11: {
                Telemetry telemetry = (Telemetry) this.target;
                Modifier modifier3 = (Modifier) this.first;
                ShapeSpec content = (ShapeSpec) this.second;
                Composer activityComposer = (Composer) arg1;
                ((Number) arg2).intValue();
                Labeled.render(telemetry, modifier3, content, activityComposer, ComposerUpdater.updateChangedFlags(1 | i));
                return unit;
            }

            case 12: {
                TabsUiState tabsUiState = (TabsUiState) this.target;
                Function1 onFinishRequested = (Function1) this.first;
                ContentSlot contentSlot = (ContentSlot) this.second;
                Composer tabsComposer = (Composer) arg1;
                ((Number) arg2).intValue();
                TabsScreenKt.TabsContent(tabsUiState, onFinishRequested, contentSlot, tabsComposer, ComposerUpdater.updateChangedFlags(i | 1));
                return unit;
            }

            case 13: {
                Layout layout = (Layout) this.target;
                MutableState state = (MutableState) this.first;
                ShapeSpec content = (ShapeSpec) this.second;
                Composer toolbarComposer = (Composer) arg1;
                ((Number) arg2).intValue();
                FeatureScreenKt.render(layout, state, content, toolbarComposer, ComposerUpdater.updateChangedFlags(i | 1));
                return unit;
            }

            // Kind 14 and any unmatched kind take the same dialog branch.
            case 14:

            default: {
                DialogIntent dialogIntent = (DialogIntent) this.target;
                Function2 content = (Function2) this.first;
                Action action = (Action) this.second;
                Composer dialogComposer = (Composer) arg1;
                ((Number) arg2).intValue();
                SessionHolder.render(dialogIntent, content, action, dialogComposer, ComposerUpdater.updateChangedFlags(i | 1));
                return unit;
            }
        }
    }

    /**
     * Generic constructor, with count before kind; the kind 13 constructor delegates here.
     */
    public DispatchFunction(Object target, Object first, Object second, int count, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;


        this.count = count;
    }

    /**
     * Fixes kind 10; i is not stored and count takes the last argument.
     */
    public DispatchFunction(Modifier modifier, Telemetry first, Function1 second, int i, int count) {
        this.kind = 10;
        this.target = modifier;
        this.first = first;
        this.second = second;
        this.count = count;
    }

    /**
     * Fixes kind 7 and stores i as count.
     */
    public DispatchFunction(Modifier modifier, ButtonTexts showMarginBar, ShapeSpec applyDimColor, int i) {
        this.kind = 7;
        ShapeSpec defaults = Defaults.DEFAULT;
        this.target = modifier;
        this.first = showMarginBar;
        this.second = applyDimColor;
        this.count = i;
    }

    /**
     * Case 13 reads layout, state and content back as target, first and second.
     */
    public DispatchFunction(Layout layout, MutableState state, ShapeSpec content, int i) {
        this(layout, state, content, i, 13);

    }

}
