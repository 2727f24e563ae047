/*
 * Prepares the top text banner view: execute reads the page buffer and the login switch, looks up
 * the last-viewed timestamp of the current assignment, and passes the view a flag that is set when
 * no timestamp was found.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.user.UserProfile;
import com.lorlator.dao.appl.rows.AssignmentDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.status.MissingFlag;

import java.sql.Timestamp;

public final class TextTop implements Transaction {

    @Override
    public final void execute(TransactionContext context) {
        StringBuilder buffer = context.getPageBuffer();
        boolean enableLogin = context.getContextManager().isLoginEnabled();
        Timestamp lastViewed = (new AssignmentDao(context.getConnection())).findTimestamp((String) context.assignmentId().orNull());
        MissingFlag missing = new MissingFlag(lastViewed == null);
        context.setView(new TextTopView(this, enableLogin, missing, context, buffer));
    }

    private static final String formatName(UserProfile user) {
        // Joins first and last name with one space; a null part is written as "null" by string
        // concatenation.
        return user.getFirstName() + " " + user.getLastName();
    }

    static String getDisplayName(UserProfile user) {
        return formatName(user);
    }
}
