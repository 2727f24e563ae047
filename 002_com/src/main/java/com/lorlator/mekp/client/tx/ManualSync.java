/*
 * Starts a full synchronization as a background task. It builds a sync manager from the
 * transaction context's manager, session, locale and resolved assignment, wraps that manager in a
 * SynchronizeAll job, and submits the job under the context's assignment id.
 */
package com.lorlator.mekp.client.tx;

import com.lorlator.exception.CatalogException;
import com.lorlator.mekp.client.MekpClientSyncManager;
import com.lorlator.mekp.client.SynchronizeAll;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.tasks.background.BackgroundTaskManager;
import com.lorlator.util.tasks.background.TaskType;

import java.io.IOException;
import java.sql.SQLException;

public class ManualSync implements Transaction {

    @Override
    public void execute(final TransactionContext context) throws IOException, SQLException, CatalogException, AuthenticationRequiredException {
        try {
            // The assignment is resolved against the context manager, which also supplies its
            // default context to the resolve call.
            MekpClientSyncManager client = new MekpClientSyncManager(context.getContextManager(), context.getUserSession(), context.getLocale(), context.assignmentOrNull().resolve(context.getContextManager(), context.getContextManager().getDefaultContext()));
            SynchronizeAll all = new SynchronizeAll(client);
            BackgroundTaskManager.getInstance().submit((String) context.assignmentId().orNull(), TaskType.MEKP_SYNC, all, true);
            return;
        }
        catch (Exception ex) {
            // Any failure here, including the declared checked exceptions, reaches the caller
            // wrapped in a RuntimeException.
            throw new RuntimeException(ex);
        }
    }
}
