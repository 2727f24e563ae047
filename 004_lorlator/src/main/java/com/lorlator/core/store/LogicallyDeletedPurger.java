package com.lorlator.core.store;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.account.AcceptedTermsDao;
import com.lorlator.dao.transcript.ApprovalDao;
import java.sql.Connection;
import java.util.List;

/**
 * Look up the entries with the logically deleted state and hand them
 * to the approval DAO for purging.
 */
public class LogicallyDeletedPurger implements DbTask {

    @Override
    public void execute(Connection conn, ContextManager ctxMgr) throws Exception {
        AcceptedTermsDao termsDao = new AcceptedTermsDao(conn);
        List victims = termsDao.findByStatus(UserStatus.LOGICALLY_DELETED);
        ApprovalDao approvalDao = new ApprovalDao(conn, ctxMgr.getSession());
        approvalDao.purge(victims);
    }
}
