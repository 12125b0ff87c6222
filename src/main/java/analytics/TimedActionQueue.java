/*
 * Gates actions on a three-way state, and every public method is synchronized over the same state,
 * pending cache and generation. enqueue buffers actions in the pending cache at ordinal 1, runs
 * them at once at ordinal 2, and drops them at ordinal 0. scheduleWithTimeout moves to WAITING and
 * registers a TimeoutAction with the timer. activate moves to ACTIVE and drains the buffer in
 * order. Exceptions thrown by any action are swallowed so that later actions still run.
 */
package analytics;

import app.cashback.history.ComposeLambda;
import app.cashback.ui.ValueSwitchProvider;
import app.coroutines.ChannelFactory;
import exceptions.ExceptionType;
import timeout.TimeoutAction;
import collections.Cache;
import functions.Action;
import functions.Function1;

public final class TimedActionQueue {
    public final ComposeLambda timer;
    public AgentEvent state;
    public final Cache pending;
    public Function1 firstAction;
    public Function1 laterAction;
    public boolean started;
    /**
     * Raised on each scheduleWithTimeout call, so every registered TimeoutAction gets a larger
     * number than the ones before it.
     */
    public long generation;

    public TimedActionQueue(ComposeLambda timer) {
        this.timer = timer;
        this.state = AgentEvent.IDLE;
        this.pending = new Cache();
        this.firstAction = new ChannelFactory(17);
        this.laterAction = new ChannelFactory(17);
    }

    public final synchronized void scheduleWithTimeout(ValueSwitchProvider action) {
        switch (state.ordinal()) {
            case 0:
                // At ordinal 0, scheduling does nothing: the state stays as it is and no timeout
                // is registered.
                return;
            case 1:
                // At ordinal 1, actions buffered for the earlier wait are discarded, not run.
                pending.clear();
                break;
            case 2:
                try {
                    action.invoke();
                } catch (Exception ignored) {
                }
                break;
            default:
                throw new ExceptionType();
        }
        state = AgentEvent.WAITING;
        // Increments before reading, so the first timeout gets generation 1.
        long gen = ++generation;
        timer.invoke(30000L, new TimeoutAction(this, gen, 2));
    }

    public final synchronized void enqueue(Action action) {
        switch (state.ordinal()) {
            case 0:
                // At ordinal 0, the action is dropped without running.
                break;
            case 1:
                pending.addLast(action);
                break;
            case 2:
                try {
                    action.invoke();
                } catch (Exception ignored) {
                }
                break;
            default:
                throw new ExceptionType();
        }
    }

    public final synchronized void activate(String tag) {
        // The first activation runs firstAction, and every later activation runs laterAction.
        if (started) {
            try {
                laterAction.invoke(tag);
            } catch (Exception ignored) {
            }
        } else {
            started = true;
            try {
                firstAction.invoke(tag);
            } catch (Exception ignored) {
            }
        }
        state = AgentEvent.ACTIVE;
        // Items are taken from the front, so buffered actions run in the order they were enqueued.
        while (!pending.isEmpty()) {
            Action next = (Action) pending.removeFirst();
            try {
                next.invoke();
            } catch (Exception ignored) {
            }
        }
    }
}
