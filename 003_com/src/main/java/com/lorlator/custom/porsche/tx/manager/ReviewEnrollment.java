/*
 * Exposes enrollment review in this package under a REVIEW_ENROLLMENT permission requirement. All
 * the work is handed to the general ReviewEnrollment transaction, which receives the same context.
 */
package com.lorlator.custom.porsche.tx.manager;

import com.lorlator.calendar.CalendarAccessException;
import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.RequiredPermission;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

@RequiredPermission(feature= AccessRight.REVIEW_ENROLLMENT)
public class ReviewEnrollment implements Transaction {
    @Override
    public void execute(TransactionContext transactionContext) throws IOException, SQLException, CalendarValidationException, AuthenticationRequiredException, CalendarAccessException {
        // The fully qualified name is needed because the simple name is this class itself, and
        // calling that would recurse.
        new com.lorlator.tx.manager.ReviewEnrollment().execute(transactionContext);
    }
}
