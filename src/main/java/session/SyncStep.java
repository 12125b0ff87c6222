/*
 * Passes store.preferences and a new e1_2 holding num to x4.v_2.d0, returning COROUTINE_SUSPENDED
 * if that call suspends and c0_2.a otherwise.
 */
package session;

import app.screen.e1_2;

public interface SyncStep {
    static Object run(SessionStore store, Integer num, ib.c_2 continuation) {
        Object execute = x4.v_2.d0(store.preferences, new e1_2(num, null, null, 6), continuation);
        if (execute == hb.a_2.COROUTINE_SUSPENDED) {
            return execute;
        }
        return cb.c0_2.a;
    }
}
