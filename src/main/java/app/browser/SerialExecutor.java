/*
 * Hands submitted tasks to a delegate executor one at a time: execute wraps each command in a
 * SwitchRunnable, appends it to a FIFO deque under lock, and calls scheduleNext only when no task
 * is active.
 */
package app.browser;

import androidx.work.Logger;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
   public static final String TAG = Logger.tagWithPrefix("SerialExecutorImpl");
   public final Executor executor;
   public final ArrayDeque tasks;
   public final Object lock;
   public Runnable active;

   public SerialExecutor(Executor executor) {
      this.executor = executor;
      this.tasks = new ArrayDeque();
      this.lock = new Object();
   }

   public final void scheduleNext() {
      Runnable next = (Runnable)this.tasks.poll();
      this.active = next;
      if (next != null) {
         try {
            this.executor.execute(next);
         } catch (Throwable error) {
            Logger.get().error(TAG, "Delegate executor failed to execute", error);
            // Clearing active lets the next execute call dispatch again instead of waiting on a
            // task that never started; the failed task was already polled from the queue and is
            // not retried.
            this.active = null;
            throw error;
         }
      }
   }

   @Override
   public void execute(Runnable command) {
      synchronized (this.lock) {
         this.tasks.add(new SwitchRunnable(0, this, command));
         if (this.active == null) {
            scheduleNext();
         }
      }
   }
}
