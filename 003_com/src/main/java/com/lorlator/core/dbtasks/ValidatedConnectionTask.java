/*
 * Runs recipient processing inside a database connection task. The work runs only when the key is
 * non-blank and RecipientData finds a matching record on that same connection. When both hold, it
 * hands off to RecipientTaskRunner.process, passing the task context's logger and the value of
 * now().getTime() taken at that moment.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.appl.notification.RecipientData;
import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.schedule.TaskContext;
import com.lorlator.util.Validate;

import java.sql.Connection;

class ValidatedConnectionTask implements CheckedConnectionTask<Void> {

    /**
     * The key, runner and contexts are captured at construction and used unchanged on each perform
     * call.
     */
    final String key;
    final ContextManager appContext;
    final TaskContext taskContext;
    final RecipientTaskRunner runner;

    ValidatedConnectionTask(RecipientTaskRunner runner,
                            String key,
                            ContextManager appContext,
                            TaskContext taskContext) {
        this.runner = runner;
        this.key = key;
        this.appContext = appContext;
        this.taskContext = taskContext;
    }

    @Override
    public Void perform(Connection conn) throws Exception {
        // The && short-circuits, so a blank key skips the database lookup entirely.
        if (!Validate.isBlank(key) && RecipientData.exists(conn, key)) {
            RecipientTaskRunner.process(runner, appContext, conn, taskContext.getLogger(),
                    taskContext.getContextManager().now().getTime(), key);
        }
        // The result type is Void, so null is the only value returned, whether or not processing
        // ran.
        return null;
    }
}
