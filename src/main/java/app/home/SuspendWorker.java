/*
 * Runs one of three short state updates as a coroutine body that finishes without suspending.
 * invoke builds a fresh copy through create, bound to the given continuation, and runs that copy's
 * invokeSuspend once with Unit. The variant, fixed at construction, chooses the update, and active
 * decides whether the update happens at all. target and state hold the objects it touches, and
 * target's type depends on variant.
 */
package app.home;

import actions.ActionOwner;
import actions.ActionOwnerImpl;

import async.Channel;

import continuations.SuspendLambdaBase;

import coroutine.core.Continuation;

import functions.Function2;

import intrinsics.CoroutineSingletons;

import lang.Unit;

import refresh.PullToRefreshState;
import refresh.RefreshTracker;

import results.ResultKt;

import runtime.MutableState;

final public class SuspendWorker extends SuspendLambdaBase implements Function2 {
    final public int variant;
    final public boolean active;
    final public Object target;
    final public MutableState state;


    public SuspendWorker(boolean active, Object target, MutableState state, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.active = active;
        this.target = target;
        this.state = state;
    }

    /**
     * Variant 2 constructor; state comes before target here, and create passes them in this same
     * order, so the roles stay put.
     */
    public SuspendWorker(boolean active, MutableState state, MutableState target, Continuation continuation) {
        super(2, continuation);
        this.variant = 2;
        this.active = active;
        this.state = state;
        this.target = target;
    }

    @Override
    final public Continuation create(Continuation continuation, Object value) {
        switch (variant) {
            case 0:
                return new SuspendWorker(active, (ActionOwner) target, this.state, continuation, 0);
            case 1:
                return new SuspendWorker(active, (RefreshTracker) target, this.state, continuation, 1);
            default:
                return new SuspendWorker(active, this.state, (MutableState) target, continuation);
        }
    }

    @Override
    final public Object invoke(Object obj, Object obj2) {
        // The first argument must be a Channel or the cast throws, although create never uses it.
        Channel scope = (Channel) obj;
        Continuation continuation = (Continuation) obj2;
        switch (variant) {
            case 0: {
                SuspendWorker worker = (SuspendWorker) create(continuation, scope);
                Unit unit = Unit.instance;
                // The result is dropped and Unit returned; invokeSuspend always returns Unit, so
                // nothing is lost.
                worker.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                SuspendWorker worker = (SuspendWorker) create(continuation, scope);
                Unit unit = Unit.instance;
                worker.invokeSuspend(unit);
                return unit;
            }
            default: {
                SuspendWorker worker = (SuspendWorker) create(continuation, scope);
                Unit unit = Unit.instance;
                worker.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    final public Object invokeSuspend(Object obj) {
        int variant = this.variant;
        Unit unit = Unit.instance;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean active = this.active;
        switch (variant) {
            case 0:
                // Variant 0 acts only when active is false: release runs on target, which must be
                // an ActionOwnerImpl even though create casts it to ActionOwner, and then state
                // becomes false.
                if (!active) {
                    ((ActionOwnerImpl) this.target).release(8, true, true);
                    this.state.setValue(Boolean.FALSE);
                }
                break;
            case 1:
                // Variant 1 acts when active is true. It clears the tracker's start time and three
                // flags, then resets the PullToRefreshState held in state, which must hold that
                // type.
                if (active) {
                    RefreshTracker tracker = (RefreshTracker) this.target;
                    tracker.startTime = 0L;
                    tracker.started = false;
                    tracker.dragging = false;
                    tracker.finished = false;
                    ((PullToRefreshState) this.state.getValue()).reset();
                }
                break;
            default:
                // Variant 2 acts once per run of state from false: with active true and state
                // false, target is set false and state true, so a second run sees true and does
                // nothing. A null in state throws on unboxing.
                if (active && !(Boolean) this.state.getValue()) {
                    ((MutableState) this.target).setValue(Boolean.FALSE);
                    this.state.setValue(Boolean.TRUE);
                }
                break;
        }
        return unit;
    }
}
