/*
 * Holds the work-spec DAO, foreground processor and task executor needed to move work into the
 * foreground; SwitchTask kind 0 reads the DAO and the scheduler field from it. The static block
 * only builds a log tag and discards it.
 */
package app.browser;

import androidx.work.impl.WorkDatabase;

import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.Logger;

public final class ForegroundUpdater {
   public final WorkSpecDao workSpecRepository;
   public final ForegroundProcessor scheduler;
   public final TaskExecutor taskExecutor;

   static {
      Logger.tagWithPrefix("WMFgUpdater");
   }

   public ForegroundUpdater(WorkDatabase database, ForegroundProcessor scheduler, TaskExecutor taskExecutor) {
      this.scheduler = scheduler;
      this.taskExecutor = taskExecutor;
      this.workSpecRepository = database.workSpecDao();
   }
}
