/*
 * Gates and delivers an assessment to the session user. It builds a PreviewContext, then applies
 * checks in a fixed order: course access for restricted sessions; then, when the attempt is
 * neither a preview nor assigned, the access and prerequisite check, and for supervisor
 * assessments a carry-over of an approval completed under another assessment. Unless the state is
 * an override, an assignment whose permission is already satisfied, or an assessment already
 * complete, ends with a no-op action. Otherwise the student's data is reloaded, a tracked attempt
 * that is still not started is started, and the assessment state delivers the content.
 */
package com.lorlator.tx.test.deliver;

import com.lorlator.misc.reason.ReasonCodes;
import com.lorlator.appl.Course;
import com.lorlator.appl.assessment.AccessChecker;
import com.lorlator.appl.assessment.GradeType;
import com.lorlator.appl.assessment.NotAllowedException;
import com.lorlator.appl.assessment.PrerequisiteException;
import com.lorlator.appl.assessment.permissions.Permission;
import com.lorlator.appl.assessment.state.AssessmentState;
import com.lorlator.appl.course.AttemptStarter;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EntryMatchFilter;
import com.lorlator.appl.course.EnrollmentActions;
import com.lorlator.appl.course.AssignmentRules;
import com.lorlator.appl.course.PrerequisitesView;
import com.lorlator.appl.enrollment.StudentRecord;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.learning.CourseRecord;
import com.lorlator.appl.learning.CourseRecords;
import com.lorlator.appl.transcript.TranscriptCheck;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.assessment.CompletionCheck;
import com.lorlator.util.Pair;
import com.lorlator.view.MessageView;
import com.lorlator.view.ViewContext;
import com.lorlator.view.summary.Summary;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class TestPreview implements Transaction
{
    /**
     * Factory for the per-request state; any exception it throws is caught in execute and shown to
     * the user as a message instead of propagating.
     */
    PreviewContext newState(TransactionContext context) throws Exception {
        return new PreviewContext(context);
    }

    @Override public void execute(TransactionContext context)
    {
        try {
            PreviewContext state = null;
            try {
                // If construction fails, the exception's message becomes the view and nothing else
                // in execute runs.
                state = newState(context);
            }
            catch(Exception e) {
                context.setView(MessageView.create(e.getMessage(), false));
                return;
            }
            ContextManager contextManager = state.getContextManager();
            UserSession userSession = state.getUserSession();
            Connection connection = state.getConnection();

            AssessmentState assessmentState = state.getAssessmentState();
            GradeType gradeType = assessmentState.getGradeType();

            AccessChecker accessChecker = state.getAccessChecker();
            // A restricted session must pass canAccess for this course; on failure only the
            // ACCESS_DENIED reason is recorded and no view is set here.
            if (userSession.isRestricted() && !accessChecker.canAccess(state.getCourseId()))
            {
                state.setReason(ReasonCodes.ACCESS_DENIED);
                return;
            }

            else if (!state.isPreview() && !state.isAssigned())
            {
                try {
                    // Surveys skip the access check entirely; for every other grade type the check
                    // signals refusal through the two exceptions handled below.
                    if (gradeType != GradeType.SURVEY)
                        accessChecker.check(context, contextManager, connection, gradeType,
                        state.getCourseId(), state.getAssessmentId(),
                        assessmentState.getOptions());
                }
                catch(NotAllowedException na)
                {
                    context.setView(MessageView.create(na.getReason(), false));
                    return;
                }
                catch(PrerequisiteException pe)
                {
                    // The exception carries the blocking entry; its title is read from the course
                    // that entry belongs to, so the message names the missing item, not the
                    // assessment being opened.
                    String courseId = pe.getCourseId();
                    Course course = contextManager.getRepository().getCourse(connection, courseId);
                    String assessmentId = pe.getEntry().getItemId();
                    String title = course.getItem(assessmentId).getTitle();

                    if (pe.getEntry().getStatus() == CourseStatus.DEACTIVATED) {
                        new EnrollmentActions().showDeactivated(context, title);
                        return;
                    }

                    new EnrollmentActions().showPrerequisitesMissing(context, title);
                    return;
                }

                // For a supervisor assessment, the approval for this assessment gives the learner
                // whose course cache and course list are used for the rest of this branch.
                if (gradeType == GradeType.SUPERVISOR_ASSESSMENT) {
                    String assessmentId = state.getAssessmentId();
                    TranscriptEntry3 approval = new ApprovalDao(connection).findApproval(assessmentId);

                    User owner = User.load(contextManager, connection, approval.getUserId());
                    CourseCache cache = owner.getCourseCache(contextManager, contextManager.getLocale());
                    List courseList = cache.getCourses(connection, false);

                    TranscriptEntry3 completedApproval = new ApprovalDao(connection)
                        .findCompletedApproval(assessmentId, approval.getUserId());

                    // only an approval completed under another assessment id is carried over
                    if (completedApproval != null && !assessmentId.equals(completedApproval.getAssessmentId())) {
                        CourseRecord record = CourseRecords.find(connection, completedApproval.getCourseId(), completedApproval.getOfferingId());

                        // Carry-over only happens while the course record for the completed
                        // approval's course and offering is in progress or pending.
                        if (record.isInProgress() || record.isPending())
                        {
                            List enrollments = StudentRecord.findEnrollments(context.getContextManager(), connection, approval.getUserId(), courseList, false);

                            CourseItem assessment = cache.getItem(connection, assessmentId);
                            // checkPrerequisites returns a pair whose first element is a filter
                            // result; when it is PREREQUISITES_NEEDED the second element is used
                            // as the map shown in the prerequisites view, titled with the
                            // learner's approval item.
                            Pair starting = EnrollmentActions.checkPrerequisites(context, cache, courseList, assessment);
                            if (starting.first == EntryMatchFilter.PREREQUISITES_NEEDED) {
                                Course learnerCourse = contextManager.getRepository().getCourse(connection, approval.getCourseId());
                                String requiredForCourseTitle = learnerCourse.getItem(approval.getItemId()).getTitle();
                                PrerequisitesView prerequisites = new PrerequisitesView((Map) starting.second, requiredForCourseTitle);
                                context.setView(prerequisites);
                                return;
                            }

                            // Completes the learner's enrollments from the earlier approval's
                            // assessment id to this one; a failed result is shown as a summary of
                            // its messages and delivery stops.
                            TranscriptCheck completion = EnrollmentActions.complete(connection, contextManager, owner, enrollments, completedApproval.getAssessmentId(), assessmentId);

                            if (!completion.isSuccessful()) {
                                Summary summary = new Summary(assessment, completion.getMessages(), context.getTitleAndIdFormat());
                                context.setView(summary);
                                return;
                            }
                        }
                    }
                }
            }

            // Override skips both short-circuits below: an assigned attempt ends when its
            // permission is satisfied, an unassigned one when the assessment is already complete
            // for this course.
            if (!state.isOverride())
            {
                if (state.isAssigned()) {
                    Permission permission = AssignmentRules.getPermission(connection, state.getAssignmentId(), state.getCourseId(), state.getUserId());
                    if (AssignmentRules.isSatisfied(permission)) {
                        state.setAction(new NoOpAction(null));
                        return;
                    }
                }
                else {
                    String assessmentId = state.getAssessmentId();
                    if (CompletionCheck.isComplete(connection, assessmentId, state.getCourseId())) {
                        state.setAction(new NoOpAction(null));
                        return;
                    }
                }
            }

            // Reloads the session user's student data before any attempt is started or content
            // delivered.
            contextManager.getStudentRepository().reload(userSession.getUserId());

            if (state.isTracked())
            {
                String assessmentId = state.getAssessmentId();
                // The prior item is looked up by assessment id and attempt id in the learner's
                // cache; only a found item whose status is NOT_STARTED is started, with the
                // state's start time and signature.
                CourseItem priorState = state.getLearner().getCourseCache(contextManager, contextManager.getLocale()).findItem(connection, assessmentId, state.getAttemptId());

                if (priorState != null) {
                    if (CourseStatus.NOT_STARTED == priorState.getStatus()) {
                        ESignatureContext ctx = state.getSignature();
                        AttemptStarter.start(contextManager, connection, priorState, state.getStartTime(), ctx, TranscriptOptions.SELF);
                    }
                }
            }

            // Reached only when no earlier step returned; delivery itself is left to the
            // assessment state.
            assessmentState.deliver(context);
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves execute unchanged, so the method needs no
            // throws clause.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the compiler accepts throwing
        // any throwable here; the method never returns normally, and its RuntimeException return
        // type lets callers write throw rethrow(...) to end control flow.
        throw (T) thrown;
    }

    /**
     * Replaces the single static array shared by every instance and caller.
     */
    public static void setViews(ViewContext[] viewArray)
    {
        views = viewArray;
    }

    /**
     * Returns the shared array itself, so changes to its elements are seen by every other holder
     * of it.
     */
    public static ViewContext[] getViews()
    {
        return views;
    }

    /**
     * Starts as four empty slots until setViews replaces it.
     */
    private static ViewContext[] views = new ViewContext[4];

    public static final String message;
    /**
     * Builds message once at class load by XORing each character of the literal with a key picked
     * by its position modulo 7, then interning the result.
     */
    static
    {
        char[] tempArray = "".toCharArray();

        for (int i=0, s=tempArray.length; i<s; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 50; break;
                case 1: key = 236; break;
                case 2: key = 126; break;
                case 3: key = 189; break;
                case 4: key = 52; break;
                case 5: key = 27; break;
                default: key = 3; break;
            }
            tempArray[i] = (char)(tempArray[i] ^ (231 ^ key));
        }
        message = new String(tempArray).intern();
    }
}
