/*
 * Builds one report section for a user's enrollment. buildRecord turns the score and status into
 * text with finder handlers, then looks up the user's cached course entry to get the new flag,
 * version and transcript. It then chooses the detailed path for container enrollments and the
 * basic path for the rest. Each added line carries a value from the shared ValueResolver, which is
 * built from the same transaction context.
 */
package com.lorlator.progress;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.GradeItem;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.factory.FinderFactory;
import com.lorlator.report.model.ReportSection;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Iterator;

public class ProgressFactory {
    final TransactionContext context;
    /**
     * Built once in the constructor and reused for the resolved value of every line this factory
     * adds.
     */
    final ValueResolver resolver;


    public ProgressFactory(TransactionContext context) {
        this.context = context;
        this.resolver = new ValueResolver(context);
    }

    public ReportSection buildRecord(User user, Enrollment object) {
        FinderFactory rf = context.getFinderFactory();

        // Null when the user or their profile is missing, and passed on unchanged to the section.
        Organization3 org = user != null && user.getProfile() != null ? user.getProfile().getOrganization() : null;

        // Score and status are resolved through two different finder handlers, both using this
        // factory's context.
        String score = rf.newHandlerL().find(context, object.getScore());
        String status = rf.newHandlerJ().find(context, object.getStatus());

        String version;
        boolean isNew;
        Transcript transcript;

        // Three cases fall back to isNew false with version and transcript null: no user, no
        // transcript cache, or no cached entry for the course id. The section is still built in
        // each case.
        if (user != null) {
            CourseTranscriptCache tc = user.getTranscriptCache(context.getContextManager(), context.getContextManager().getDefaultScope());

            if (tc != null) {
                MessageBundle bundle = context.getBundle();
                Connection conn = context.getConnection();
                // The same connection and bundle are reused for the isNew check below.
                Course2 course = tc.lookupEntry(conn, object.getCourseId(), bundle);

                if (course != null) {                    
                    isNew = course.isNew(conn, tc, bundle);
                    version = course.version;
                    transcript = course.getTranscript();
                } else {
                    isNew = false;
                    version = null;
                    transcript = null;
                }
            } else {
                isNew = false;
                version = null;
                transcript = null;
            }

        } else {
            isNew = false;
            version = null;
            transcript = null;
        }


        // buildDetailed casts the enrollment to CourseContainer, so any enrollment whose
        // isContainer returns true must be of that type.
        if (object.isContainer()) {
            return buildDetailed(object, org, score, status, isNew, version, transcript);
        } else {
            return buildBasic(object, org, score, status, isNew, version, transcript);
        }
    }

    private ReportSection buildBasic(Enrollment object, Organization3 org,
            String score, String status, boolean isNew, String ver, Transcript transcript) {
        ReportSection entry = new ReportSection(object, org, score, status, isNew, ver, transcript);

        // Lines are added only for CompositeEnrollment objects; for any other enrollment the
        // section has no lines.
        addGradeItems(entry, object);

        return entry;
    }


    private ReportSection buildDetailed(Enrollment object, Organization3 org,
            String score, String status, boolean isNew, String ver, Transcript transcript) {

        CourseContainer container = (CourseContainer)object;
        ReportSection entry = new ReportSection(object, org, score, status, isNew, ver, transcript);

        addActiveLines(entry, container);
        return entry;
    }


    private void addActiveLines(ReportSection entry, CourseContainer container) {
        ViewContext[] views = ProgressUtils.getViewContexts();

        Iterator iterator = container.getSessionIds().iterator();

        while (iterator.hasNext()) {
            String sessionId = (String)iterator.next();
            com.lorlator.appl.enrollment.CourseSession session = container.getSession(sessionId);

            // Only ACTIVE sessions add a line, keyed by session id and resolved from the
            // container's course id, the session id and the enrollment id.
            if (session.getEnrollmentStatus() == EnrollmentStatus.ACTIVE) {
                entry.addEntry(session.getId(), session.getTitle(),
                    resolver.resolve(container.getCourseId(), session.getId(),
                        container.getEnrollmentId()),
                    session.getProgress(context));
            }

            // stops early when no view contexts are available
            if (views == null) {
                // With three sessions and null view contexts, only the first session is checked,
                // so at most one line is added.
                break;
            }
        }
    }

    private void addGradeItems(ReportSection entry, Enrollment object) {
        ViewContext[] views = ProgressUtils.getViewContexts();

        // A non-composite enrollment leaves the loop unrun and the section unchanged.
        if (object instanceof CompositeEnrollment) {
            CompositeEnrollment composite = (CompositeEnrollment)object;

            Iterator it = composite.getGradeItems().iterator();

            while(it.hasNext()) {
                GradeItem sessionItem = (GradeItem)it.next();

                // Ungraded items are skipped, and each title is localized with the context's
                // calendar factory and locale.
                if (sessionItem.isGraded()) {
                    entry.addEntry(sessionItem.getId(),
                        sessionItem.getTitle(context.calendarFactory(),
                            context.getLocale()),
                        resolver.resolve(object.getCourseId(),
                            sessionItem.getId(), object.getEnrollmentId()),
                        sessionItem.getProgress(context));
                }

                // stops early when no view contexts are available
                if (views == null) {
                    // As in addActiveLines, null view contexts limit the loop to the first grade
                    // item.
                    break;
                }
            }
        }
    }
}
