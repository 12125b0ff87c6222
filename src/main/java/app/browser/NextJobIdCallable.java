/*
 * Reads the stored next job-scheduler id from the WorkDatabase in the holder, treating a missing
 * preference as 0, and writes back its successor. It returns the read id when it lies in [0,
 * maxId] and 0 otherwise.
 */
package app.browser;

import androidx.work.impl.WorkDatabase;

import app.library.MultiRoleHolder;
import androidx.work.impl.model.Preference;

import java.util.concurrent.Callable;

public final class NextJobIdCallable implements Callable {
   public final MultiRoleHolder holder;
   public final int maxId;

   public NextJobIdCallable(MultiRoleHolder holder, int maxId) {
      this.holder = holder;
      this.maxId = maxId;
   }

   @Override
   public final Object call() {
      WorkDatabase database = (WorkDatabase)this.holder.getObj();
      Long storedId = database.preferenceDao().getLongValue("next_job_scheduler_id");
      int result = 0;
      int currentId;
      if (storedId != null) {
         currentId = (int)storedId.longValue();
      } else {
         currentId = 0;
      }

      // Integer.MAX_VALUE wraps to 0 instead of overflowing; e.g. stored 5 with maxId 10 stores 6
      // and returns 5, while stored 12 stores 13, then 1, and returns 0.
      int nextId = currentId == Integer.MAX_VALUE ? 0 : currentId + 1;
      database.preferenceDao().insertPreference(new Preference("next_job_scheduler_id", (long)nextId));
      // An id outside [0, maxId] restarts the stored sequence at 1.
      if (currentId >= 0 && currentId <= this.maxId) {
         result = currentId;
      } else {
         database.preferenceDao().insertPreference(new Preference("next_job_scheduler_id", (long)1));
      }

      return result;
   }
}
