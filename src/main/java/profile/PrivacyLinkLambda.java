/*
 * Composable content for three buttons, chosen by kind: 0 shows the edit icon, 1 the share icon,
 * and any other value the tab dismiss content. Each branch remembers a ClickLambda built from the
 * shared state and callback and passes it to Button as the click action.
 */
package profile;

import lang.Unit;

import functions.Action;

import functions.Function1;

import functions.Function2;

import app.tabs.TabsScreenKt;

import material.ButtonKt;

import runtime.Composer;

import runtime.ComposerEmpty;

import runtime.MutableState;

public final class PrivacyLinkLambda implements Function2 {

    public final int kind;

    // Fields
    public final MutableState state;
    public final Function1 callback;

    /**
     * The arguments arrive as kind, callback, state, the same order that ClickLambda takes.
     */
    public PrivacyLinkLambda(int kind, Function1 callback, MutableState state) {
        this.kind = kind;
        this.state = state;
        this.callback = callback;
    }

    public Object invoke(Object composer1, Object composer) {
        switch (kind) {
            case 0:
                Composer composer2 = (Composer) composer1;
                final int intValue = ((Integer) composer).intValue();

                // The body runs when shouldExecute accepts the low bit of the flags together with
                // whether the low two bits differ from 2. For flags 2 it gets 0 and false. When it
                // refuses, the current group is skipped instead of emitted.
                if (composer2.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                    // The non-short-circuit | makes both changed calls run on every pass, so the
                    // composer checks both state and callback each time.
                    final boolean changed = composer2.changed(state) | composer2.changed(callback);
                    Object rememberedValue = composer2.rememberedValue();

                    // A new ClickLambda is built and stored only when an input changed or nothing
                    // is remembered yet, which ComposerEmpty.INSTANCE marks. Otherwise the same
                    // action object is reused across recompositions.
                    if (changed || rememberedValue == ComposerEmpty.INSTANCE) {
                        rememberedValue = new ClickLambda(0, callback, state);
                        composer2.updateRememberedValue(rememberedValue);
                    }

                    ButtonKt.Button((Action) rememberedValue, null, false, null, null, null,
                            ProfileComposables.EditIconContent, composer2, 805306368, 510);

                } else {
                    composer2.skipCurrentGroup();
                }

                return Unit.INSTANCE;
            case 1:
                Composer composer3 = (Composer) composer1;
                int intValue1 = ((Integer) composer).intValue();

                if (composer3.shouldExecute(intValue1 & 1, (intValue1 & 3) != 2)) {
                    final boolean changed1 = composer3.changed(state) | composer3.changed(callback);
                    Object rememberedValue1 = composer3.rememberedValue();

                    if (changed1 || rememberedValue1 == ComposerEmpty.INSTANCE) {
                        // Kind 1 builds ClickLambda kind 3, which sets the state to FALSE and
                        // sends ToolCallJob.
                        rememberedValue1 = new ClickLambda(3, callback, state);
                        composer3.updateRememberedValue(rememberedValue1);
                    }

                    ButtonKt.Button((Action) rememberedValue1, null, false, null, null, null,
                            ProfileComposables.ShareIconContent, composer3, 805306368, 510);
                } else {
                    composer3.skipCurrentGroup();
                }

                return Unit.INSTANCE;
            default:
                Composer composer4 = (Composer) composer1;
                int intValue2 = ((Integer) composer).intValue();

                if (composer4.shouldExecute(intValue2 & 1, (intValue2 & 3) != 2)) {
                    final boolean changed2 = composer4.changed(state) | composer4.changed(callback);
                    Object rememberedValue2 = composer4.rememberedValue();

                    if (changed2 || rememberedValue2 == ComposerEmpty.INSTANCE) {
                        // Any kind other than 0 or 1 lands here and builds ClickLambda kind 4,
                        // which reaches its default branch and sends TabsDismissed.
                        rememberedValue2 = new ClickLambda(4, callback, state);
                        composer4.updateRememberedValue(rememberedValue2);
                    }

                    ButtonKt.Button((Action) rememberedValue2, null, false, null, null, null,
                            TabsScreenKt.DismissButtonContent, composer4, 805306368, 510);

                } else {
                    composer4.skipCurrentGroup();
                }

                return Unit.INSTANCE;
        }
    }
}
