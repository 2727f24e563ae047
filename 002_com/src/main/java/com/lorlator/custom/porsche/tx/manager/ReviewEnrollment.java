/*
 * Declares the review-enrollment permission as required and otherwise hands the whole transaction,
 * with its context unchanged, to the core ReviewEnrollment transaction.
 */
package com.lorlator.custom.porsche.tx.manager;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.appl.permission.Permission;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.RequiredPermission;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

@RequiredPermission(permission = Permission.REVIEW_ENROLLMENT)
public class ReviewEnrollment implements Transaction {
    @Override
    public void execute(TransactionContext cctx) throws IOException, SQLException, CatalogException, AuthenticationRequiredException, ValidationException {
        // The fully qualified name is needed because this class has the same simple name as the
        // delegate; a new delegate is created on each call.
        new com.lorlator.tx.manager.ReviewEnrollment().execute(cctx);
    }
}
