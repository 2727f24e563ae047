package com.lorlator.custom.approval;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.view.PageContext;

import java.sql.Connection;
import java.util.List;

public final class PendingApprovals {
    private static PageContext[] cache;
    private final static String message = "";

    static {
        setCache(new PageContext[3]);
    }

    private PendingApprovals() {
    }

    public static int countPendingApprovals(AccessContext accessContext, Connection connection, String org, String term) {
        int size;
        {
            ApprovalDao approvalDao;
            approvalDao = new ApprovalDao(connection, accessContext);
            PageContext[] load = getCache();
            List courses = approvalDao.findByStatus(org, term, CourseStatus.PENDING_APPROVAL);
            PageContext[] cache = load;
            size = courses.size();
            if (cache == null) {
                PageContext.trace(message);
            }
        }
        return size;
    }

    public static int differenceClamped(int first, int second) {
        PageContext[] load = getCache();
        int diff = first - second;
        PageContext[] cache = load;
        int rv;
        {
            if (diff < 1) {
                rv = 0;
            } else {
                rv = diff;
            }
            if (PageContext.current() == null) {
                setCache(new PageContext[4]);
            }
        }
        return rv;
    }

    public static void setCache(PageContext[] cache) {
        PendingApprovals.cache = cache;
    }

    public static PageContext[] getCache() {
        return cache;
    }
}
