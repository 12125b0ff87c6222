/*
 * Undoes one registration when a composition effect is disposed, chosen by a kind code. Each
 * instance holds a kind and two objects; depending on kind, dispose removes a key from a
 * DelegatingStore cache, unregisters observers or component callbacks, detaches animations from
 * transitions, marks back-stack entries complete, or clears a slot. In most kinds onDispose is the
 * owner and edges is the thing registered with it, so their types change with kind.
 */
package app.lambdas;

import activity.ActivityObserver;
import android.content.ContentResolver;
import android.content.Context;
import android.view.View;
import animation.AnimationState;
import animation.DeferredAnimation;
import animation.DeferredAnimationData;
import animation.InfiniteAnimation;
import animation.InfiniteTransition;
import animation.Transition;
import functions.Function1;
import insets.InsetsHolder;
import interaction.InteractionSource;
import interaction.Press;
import interaction.Release;
import java.util.List;
import nav.EntryObserver;
import nav.Navigator;
import navigation.BackStackEntry;
import observers.ContentChangeObserver;
import platform.ConfigurationCallbacks;
import platform.LowMemoryCallbacks;
import runtime.DisposableEffectResult;
import runtime.MutableState;
import runtime.State;
import screen.StateHolder;
import slots.ActionSlot;
import slots.KeyedSlot;
import views.InsetsAnimations;
import views.InsetsListeners;
import watchers.LifecycleWatcher;

public final class DisposeAction implements DisposableEffectResult {
    public final int kind;
    public final Object onDispose;
    public final Object edges;

    /**
     * t becomes kind, and obj2 and obj3 are stored as onDispose and edges in that order.
     */
    public DisposeAction(int t, Object obj2, Object obj3) {
        this.kind = t;


        this.onDispose = obj2;
        this.edges = obj3;

    }


    @Override
    public final void dispose() {
        int kind = this.kind;
        Object edges = this.edges;
        Object onDispose = this.onDispose;

        switch (kind) {

            case 0:
                ((DelegatingStore) onDispose).cache.remove(edges);
                return;

            case 1: {
                MutableState state = (MutableState) onDispose;
                // Kind 1: a pending Press is ended by emitting a Release for it when a source
                // exists, and the state is then cleared; with no Press nothing happens.
                Press value = (Press) state.getValue();
                if (value != null) {
                    Release release = new Release(value);
                    InteractionSource source = (InteractionSource) edges;
                    if (source != null) {
                        source.emit(release);
                    }
                    state.setValue(null);
                }
                return;
            }

            case 2:
                ((StateHolder) onDispose).listeners.remove((Function1) edges);
                return;

            case 3:
                ((ContentResolver) onDispose).unregisterContentObserver((ContentChangeObserver) edges);
                return;

            case 4:
                ((androidx.lifecycle.u_2) onDispose).g().j((LifecycleWatcher) edges);
                return;

            case 5:
                ((Context) onDispose).getApplicationContext().unregisterComponentCallbacks((ConfigurationCallbacks) edges);
                return;

            case 6:
                ((Context) onDispose).getApplicationContext().unregisterComponentCallbacks((LowMemoryCallbacks) edges);
                return;

            case 7:
                ((androidx.lifecycle.u_2) onDispose).g().j((ActivityObserver) edges);
                return;

            case 8: {
                InfiniteTransition transition = (InfiniteTransition) onDispose;
                InfiniteAnimation animation = (InfiniteAnimation) edges;
                transition.animations.remove(animation);
                return;
            }

            case 9: {
                Transition transition = (Transition) onDispose;
                Transition child = (Transition) edges;
                transition.transitions.remove(child);
                return;
            }

            case 10: {
                Transition transition = (Transition) onDispose;
                DeferredAnimation deferred = (DeferredAnimation) edges;
                // Kind 10: a deferred animation with no data yet has nothing to remove from the
                // transition.
                DeferredAnimationData value = (DeferredAnimationData) deferred.data.getValue();
                if (value != null) {
                    AnimationState animation = value.animation;
                    transition.animations.remove(animation);
                }
                return;
            }

            case 11: {
                Transition transition = (Transition) onDispose;
                AnimationState animation = (AnimationState) edges;
                transition.animations.remove(animation);
                return;
            }

            case 12:
                ((BackStackEntry) onDispose).host.registry.removeObserver((EntryObserver) edges);
                return;

            case 13:
                // Kind 13: the list is read at disposal time, and each entry in it is marked
                // complete on the navigator's state.
                for (BackStackEntry entry : (List<BackStackEntry>) ((State) onDispose).getValue()) {
                    ((Navigator) edges).state().markComplete(entry);
                }
                return;

            case 14: {
                InsetsHolder holder = (InsetsHolder) onDispose;
                View view = (View) edges;
                // Kind 14: accessCount counts users; only the disposal that brings it to 0 clears
                // the view's callback and listener and removes the attach listener, e.g. with two
                // users the first dispose only lowers it to 1.
                if (--holder.accessCount == 0) {
                    int apiLevel = InsetsListeners.API_LEVEL;
                    InsetsAnimations.setCallback(view, null);
                    InsetsListeners.setListener(view, null);
                    view.removeOnAttachStateChangeListener(holder.attachListener);
                }
                return;
            }

            case 15: {
                ActionSlot slot = (ActionSlot) onDispose;
                // Kind 15: the slot is cleared only if it still holds this same StateAction
                // instance, so a different action set later stays in place.
                if (slot.action == (StateAction) edges) {
                    slot.action = null;
                }
                return;
            }

            default: {
                KeyedSlot slot = (KeyedSlot) onDispose;
                // Default kind: the same identity check on the key; when it matches, key and value
                // are cleared together.
                if (slot.key == edges) {
                    slot.key = null;
                    slot.value = null;
                }
                return;
            }
        }
     }
}
