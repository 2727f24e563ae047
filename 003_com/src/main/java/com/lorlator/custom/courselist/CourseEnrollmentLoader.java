/*
 * Builds the course rows for the current assignment. The constructor reloads the assigned user
 * when a Y/N request flag is set, then records the base URL, the assignment id and one reusable
 * eligibility checker. load fetches the assignment's courses and runs each through the checker. It
 * keeps eligible, listed courses as CourseRow entries up to a configured maximum, and reloads the
 * user once afterwards if any check threw. getEntries returns that list, so load must run first.
 */
package com.lorlator.custom.courselist;

import com.lorlator.appl.course.CatalogCourse;
import com.lorlator.appl.user.AssignedUser;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.enrollment.EligibilityChecker;
import com.lorlator.error.ServiceException;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public final class CourseEnrollmentLoader {

    private final ContextSettings messages;

    private final String baseUrl;
    private final long assignmentId;
    private final EligibilityChecker loader;
    /**
     * Null until load receives a non-null course list; each such call replaces it with a new list.
     */
    private List<CourseRow> entries;

    private static final String flagParam;

    static {
        // Decodes the name of the Y/N parameter that forces a reload of the user.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 180;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 163;
                    break;
                case 3:
                    key = 176;
                    break;
                case 4:
                    key = 35;
                    break;
                case 5:
                    key = 139;
                    break;
                default:
                    key = 150;
                    break;
            }
            // Each char is XORed with 177 combined with a key chosen by its position modulo 7.
            chars[i] = (char) (chars[i] ^ (177 ^ key));
        }
        flagParam = new String(chars).intern();
    }

    public CourseEnrollmentLoader(TransactionContext ctx,
            ContextSettings messages) {
        super();
        this.messages = messages;
        baseUrl = ctx.getBaseUrl();

        // The refresh and reload happen before the assignment id is read below, so the id comes
        // from the reloaded user.
        AssignedUser self = (AssignedUser) ctx.assignment().get();
        try {
            if (ctx.getYnParameter(flagParam)) {
                self.refresh(ctx.getContextManager(), ctx.getConnection());
                ctx.getContextManager().getUserManager()
                        .reloadUser(ctx.getConnection(), self.getUserId());
            }
        } catch (ServiceException e1) {
            throw wrapException(e1);
        }
        assignmentId = self.getAssignment(ctx.getContextManager(), ctx
            .getContextManager().getRegistry()).getId();
        // One checker serves every course in load, which resets it before each check.
        loader = new EligibilityChecker(ctx.getUserSession().getUser(), messages);
    }

    public final void load(final TransactionContext ctx) {

        Connection con = ctx.getConnection();
        ContextManager appCtx = ctx.getContextManager();
        String test = CourseRow.getTestMode();
        List<CatalogCourse> courses = ctx.assignmentOrNull()
                .getAssignment(appCtx, appCtx.getRegistry())
                .getCourses(con, appCtx.getUserManager().getCurrentUser(),
                        ctx.getBundle(), appCtx.getSystem().getSettings().getCourseFilter());
        if (courses == null) {
            return;
        }
        entries = new ArrayList<CourseRow>();
        boolean startEnrolling = false;
        for (CatalogCourse course : courses) {

            try {
                // The cap applies only outside test mode and only once a row exists. With
                // maxCourses at 0, courses are still examined until one row is added, and the loop
                // stops on the next pass. With 5, it stops once five rows exist.
                if (!getEntries().isEmpty() && getEntries().size() >= messages.maxCourses.getValue() && test == null) {
                    break;
                }
            } catch (ServiceException e) {
                throw wrapException(e);
            }
            // Clears the previous course's outcome so its eligibility and state do not carry over.
            loader.reset();
            try {
                loader.check(course, appCtx, con);
                if (loader.isEligible()) {
                    try {
                        if (loader.isListed()) {
                            getEntries().add(
                                        new CourseRow(baseUrl, assignmentId,
                                                course, loader.getState(), loader
                                                        .getReason()));

                        }
                    } catch (ServiceException e) {
                        // This is thrown inside the outer try, so the catch below handles it. The
                        // course is skipped and a user reload is flagged instead of load failing.
                        throw wrapException(e);
                    }
                }
            } catch (ServiceException e) {
                // A failed check skips only this course; the loop goes on.
                startEnrolling = true;
            }
            // In test mode only the first course is examined, whatever its outcome.
            if (test != null)
                break;
        }
        if (startEnrolling) {
            // Runs once however many checks failed.
            AssignedUser self = (AssignedUser) ctx.assignment().get();
            self.refresh(appCtx, con);
            appCtx.getUserManager().reloadUser(con, self.getUserId());
        }
    }

    public List<CourseRow> getEntries() {
        return entries;
    }

    // Returns the exception unchanged so that it can be rethrown.
    private static ServiceException wrapException(ServiceException e) {
        return e;
    }
}
