package com.lorlator.appl.jobs.task.transaction;

import com.lorlator.appl.jobs.task.TaskMonitor;
import com.lorlator.appl.jobs.task.TaskOwner;
import com.lorlator.appl.jobs.task.TaskStatus;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;

public class Transaction
{
  final TaskMonitor monitor;

  public TaskMonitor getMonitor()
  {
    return this.monitor;
  }

  final TaskOwner owner;
  final ContextManager cm;
  final Connection conn;
  private CacheConfig[] records = null;
  private boolean transactional = false;

  /**
   * A null owner falls back to TaskOwner.DEFAULT, and the monitor's maximum progress is fixed at
   * 100.
   */
  protected Transaction(ContextManager cm, Connection conn, TaskOwner owner, String objTitle, String description)
  {
    this.monitor = new TaskMonitor(objTitle, description);
    this.monitor.setMaxProgress(100.0F);
    this.cm = cm;
    this.conn = conn;
    if (owner == null) this.owner = TaskOwner.DEFAULT; else
      this.owner = owner;
  }

  /**
   * Puts each record given through setRecords into the context manager's pool; it does nothing
   * when no records were set or cm is null.
   */
  public void flush()
  {
    if (this.records == null) return;

    for (CacheConfig rec : this.records)
      if (this.cm != null) this.cm.getPool().put(rec);
  }

  /**
   * Steps run in order: flush, mark the task running, set auto-commit from the transactional flag,
   * call process, then commit if auto-commit is off. Any exception, including one from flush,
   * lands in the outer catch, which marks the task FAILED, logs it and rolls back only
   * transactional runs; nothing reaches the caller, so callers must read the monitor status.
   */
  public final void execute()
  {
    try
    {
      flush();
      this.monitor.setStartTime(System.currentTimeMillis());
      this.monitor.setStatus(TaskStatus.RUNNING);
      // Transactional work runs with auto-commit off; otherwise auto-commit is switched back on.
      if (this.transactional) {
        try {
          if (this.conn.getAutoCommit()) this.conn.setAutoCommit(false);
        } catch (Exception e) { throw wrap(e);
        }
      } else {
        try {
          if (!this.conn.getAutoCommit()) this.conn.setAutoCommit(true);
        } catch (Exception e) { throw wrap(e);
        }
      }
      try
      {
        process();
        // Auto-commit is off only on transactional runs, so only those commit here.
        if (!(this.conn.getAutoCommit())) this.conn.commit();
      } catch (Exception e) {
        throw wrap(e);
      }
      this.monitor.setEndTime(System.currentTimeMillis());
      this.monitor.setStatus(TaskStatus.COMPLETED);
    } catch (Exception e) {
      this.monitor.setStatus(TaskStatus.FAILED);

      AbstractLogger.getLogger().log(LogLevel.ERROR, e.toString());
      try {
        if (this.transactional) this.conn.rollback(); 
      }
      catch (Exception ignored) {
        // rollback failures are ignored
      }
    }
  }

  protected void setRecords(CacheConfig[] records) {
    this.records = records;
  }

  protected void setTransactional(boolean transactional) {
    this.transactional = transactional;
  }

  /**
   * Subclasses override this with their work; the default does nothing, so execute just completes.
   */
  protected void process()
    throws SQLException
  {
  }
  private static int state;

  public static void setState(int i) { state = i; } 
  public static int getState() { return state;  }

  public static int checkState() {
    // Gives 44 when state is 0 and 0 for any other value.
    return getState() == 0 ? 44 : 0;
  }

	
/**
 * Hands back the same exception, so each throw sends it unchanged to the outer catch in execute.
 */
private static Exception wrap(Exception e){
	return e;
}
  static {
	  // State is still 0 at class load, so checkState gives 44 and setState is not called.
	  if (checkState()==0)setState(83);
	}
}
