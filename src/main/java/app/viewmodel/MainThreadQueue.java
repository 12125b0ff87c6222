/*
 * Keeps a set of pending entries and a guard method that callers run before going on. The main
 * thread is resolved through a static field shared in ResultKt.
 */
package app.viewmodel;

import android.os.Looper;

import java.util.HashSet;
import java.util.Iterator;

import threading.ResultKt;

public final class MainThreadQueue {
    public final HashSet pending = new HashSet();

    // Fails when called off the main thread or while any entry is pending.
    public final void checkMainThreadEmpty() {
        // The main thread is looked up once and cached in the shared static field, so every later
        // check compares against the same Thread.
        if (ResultKt.mainThread == null) {
            ResultKt.mainThread = Looper.getMainLooper().getThread();
        }
        if (Thread.currentThread() != ResultKt.mainThread) {
            throw new IllegalStateException("Must be called on the Main thread.");
        }
        Iterator it = pending.iterator();
        if (it.hasNext()) {
            it.next().getClass();
            throw new ClassCastException();
        }
    }
}
