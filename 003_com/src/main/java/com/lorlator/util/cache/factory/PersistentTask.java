/*
 * Base for tasks whose progress is kept in a task-log table. On top of Clock it holds the task's
 * JSON parameters, a recoverable flag, a cancelled flag and a label. saveLogs and deleteEntries
 * each change the log rows for this task id over the given connection. Both then call finish,
 * which either commits that connection's work or throws, so every write step ends in a commit
 * attempt.
 */
package com.lorlator.util.cache.factory;

import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.tasklog.TaskLogDao;
import com.lorlator.dao.tasklog.TaskLogEntry;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public abstract class PersistentTask extends Clock {
   private final JsonObject params;
   private final boolean recoverable;
   private boolean cancelled = false;
   private String label;

   /**
    * The checkpoints argument is stored as the flag that isRecoverable returns.
    */
   protected PersistentTask(String taskId, JobType type, String description, JsonObject params, boolean checkpoints) {
      super(taskId, type, description);
      this.params = params;
      this.recoverable = checkpoints;
   }

   /**
    * Builds one entry per map key in ascending key order, each tagged with this server's name and
    * the task id; for example, logs {3:"a", 7:"b"} gives rows 3 and 7. An empty map skips the
    * insert but still reaches finish and its commit.
    */
   protected void saveLogs(Connection db, ContextManager app, SortedMap<Integer, String> logs) throws SQLException, InterruptedException, JobException {
      TaskLogDao logDao = new TaskLogDao(db);
      List<TaskLogEntry> batch =  new ArrayList();
      for (Map.Entry<Integer, String> log:  logs.entrySet()) {
         int logNo = log.getKey();
         TaskLogEntry logObj = new TaskLogEntry();
         logObj.setServerName(app.getConfig().getServer().getName());
         logObj.setTaskId(this.getTaskId());
         logObj.setLogNo(logNo);
         logObj.setMessage(log.getValue());
         batch.add(logObj);
      }
      if (!batch.isEmpty()) {
         logDao.insertAll(batch);
      }
      finish(db, app);
   }

   /**
    * When Validate.isEmpty reports the numbers empty, the delete is skipped, yet finish still
    * runs.
    */
   protected void deleteEntries(Connection db, ContextManager app, Collection<Integer> logNos) throws SQLException, InterruptedException, JobException {
      if (!Validate.isEmpty(logNos)) {
         TaskLogDao logDao = new TaskLogDao(db);
         logDao.deleteAll(this.getTaskId(), logNos);
      }
      finish(db, app);
   }

   protected void finish(Connection db, ContextManager app) throws InterruptedException, SQLException, JobException {
      // Commits only while the current transaction is still active; otherwise the task is stopped
      if (app.getTransaction() instanceof Transactional && ((Transactional) app.getTransaction()).isActive()) {
         // Thread.interrupted also clears the flag, so a pending interrupt stops the commit and is
         // reported once as InterruptedException.
         boolean interrupted = Thread.interrupted();
         if(interrupted)
            throw new InterruptedException();
         db.commit();
      } else {
         throw new JobException();
      }
   }


   protected boolean isCancelled() {
      return this.cancelled;
   }

   protected void setCancelled(boolean cancelled) {
      this.cancelled = cancelled;
   }

   public boolean isRecoverable() {
      return this.recoverable;
   }

   public JsonObject getParams() {
      return params;
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

}
