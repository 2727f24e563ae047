/*
 * Builds a sync manager from the transaction context and wraps it in a SynchronizeAll task. It
 * submits the task to the shared TaskManager, keyed by the context's assignment id under the
 * MEKP_SYNC scope.
 */
package com.lorlator.mekp.client.tx;

import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.mekp.client.MekpClientSyncManager;
import com.lorlator.mekp.client.SynchronizeAll;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.cache.factory.TaskManager;
import com.lorlator.util.cache.factory.TaskScope;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Transaction used to do a mekp synchronization.
 */
public class ManualSync implements Transaction {

	@Override
	public void execute (TransactionContext context) throws IOException, SQLException, CalendarValidationException, AuthenticationRequiredException {
		try {
			// Resolves the context's assignment with the context manager and its settings, then
			// passes it along with the user session and locale.
			MekpClientSyncManager syncManager = new MekpClientSyncManager(
				context.getContextManager(),
				context.getUserSession(),
				context.getLocale(),
				context.assignmentOrNull().resolve(context.getContextManager(), context.getContextManager().getSettings()));
			SynchronizeAll sync = new SynchronizeAll(syncManager);
			TaskManager.getInstance().submit(context.assignmentId().orNull(), TaskScope.MEKP_SYNC, sync, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
