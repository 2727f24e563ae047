package com.lorlator.util.cache.key;

import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.util.Optional;

/**
 * A job whose completion work is done on a database connection.
 */
public abstract class SqlJob extends BaseJob {

  public SqlJob(ContentKey key, ContextManager j, UserSession s, int timeout, String name) {
    super(key, j, s, timeout, name);
  }

  /**
   * Work to run on the database connection once the job has completed.
   * @param connection The connection to use.
   */
  protected abstract void runOnConnection(Connection connection);

  /**
   * Runs the completion action on the database and removes this job from the scheduler.
   */
  @Override
  protected final void onFinish() {
    try {
      // Errors from the completion action are logged only and not passed on.
      context.getDatabase().execute(new CompletionAction(this), Optional.empty());
    } catch (Exception ex) {
      BaseLogger.getDefaultLogger().error(ex.getMessage());
    } finally {
      // In finally so the job always leaves the scheduler, letting the same key be scheduled
      // again.
      JobScheduler.getInstance().remove(this);
    }


  }

}
