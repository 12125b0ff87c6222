package app.browser;

import androidx.work.impl.WorkDatabase;

import app.foreground.Scheduler;
import app.rpc.WorkSpecRepository;
import app.taskexecutor.TaskExecutor;
import app.work.Logger;

/**
 * Holds the work-spec DAO, the scheduler and the executor used when work moves to the foreground.
 */
public final class ForegroundUpdater {
   public final WorkSpecRepository workSpecRepository;
   public final Scheduler scheduler;
   public final TaskExecutor taskExecutor;

   static {
      Logger.tagWithPrefix("WMFgUpdater");
   }

   public ForegroundUpdater(WorkDatabase database, Scheduler scheduler, TaskExecutor taskExecutor) {
      // SwitchTask casts this scheduler to ForegroundProcessor, so it must be one.
      this.scheduler = scheduler;
      this.taskExecutor = taskExecutor;
      this.workSpecRepository = database.workSpecDao();
   }
}
