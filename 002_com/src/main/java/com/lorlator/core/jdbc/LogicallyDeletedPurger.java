/*
 * Looks up logically deleted entries through AccessRecord and passes the returned list to the
 * transcript DAO's bulk delete, running both steps on the caller's connection.
 */
package com.lorlator.core.jdbc;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.user.AccessRecord;
import com.lorlator.dao.course.TranscriptDao2;
import java.sql.Connection;
import java.util.List;

// Hands the records in the logically deleted state to the DAO for removal
public class LogicallyDeletedPurger implements MaintenanceTask
{
    @Override
    public void purgeLogicallyDeleted(Connection connection, ContextManager contextManager) throws Exception
    {
        List idsToPurge = new AccessRecord(connection).findByStatus(UserStatus.LOGICALLY_DELETED);
        // The list from the lookup goes to deleteAll unchanged, with the context taken from the
        // context manager; nothing here checks it for emptiness first.
        new TranscriptDao2(connection, contextManager.getContext()).deleteAll(idsToPurge);
    }
}
