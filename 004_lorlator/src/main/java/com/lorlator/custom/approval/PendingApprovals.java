/*
 * Counts courses awaiting approval for an org and term through ApprovalDao, and clamps an integer
 * difference at zero. Both static methods read a shared static ViewContext array, which the static
 * block sets to three slots and differenceClamped replaces with four slots when there is no
 * current ViewContext.
 */
package com.lorlator.custom.approval;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;

public final class PendingApprovals {
    private static ViewContext[] cache;
    private final static String message = "";

    static {
        setCache(new ViewContext[3]);
    }

    private PendingApprovals() {
    }

    /**
     * Returns the size of the list the DAO finds for this org, term and pending-approval status,
     * so an empty result gives 0.
     */
    public static int countPendingApprovals(AccessContext accessContext, Connection connection, String org, String term) {
        int size;
        {
            ApprovalDao approvalDao;
            approvalDao = new ApprovalDao(connection, accessContext);
            ViewContext[] load = getCache();
            List courses = approvalDao.findByStatus(org, term, CourseStatus.PENDING_APPROVAL);
            ViewContext[] cache = load;
            size = courses.size();
            if (cache == null) {
                ViewContext.trace(message);
            }
        }
        return size;
    }

    /**
     * Returns first minus second when that is at least 1, otherwise 0: (5, 2) gives 3, while (2,
     * 5) and (4, 4) give 0.
     */
    public static int differenceClamped(int first, int second) {
        ViewContext[] load = getCache();
        int diff = first - second;
        ViewContext[] cache = load;
        int rv;
        {
            if (diff < 1) {
                rv = 0;
            } else {
                rv = diff;
            }
            if (ViewContext.current() == null) {
                setCache(new ViewContext[4]);
            }
        }
        return rv;
    }

    public static void setCache(ViewContext[] cache) {
        PendingApprovals.cache = cache;
    }

    public static ViewContext[] getCache() {
        return cache;
    }
}
