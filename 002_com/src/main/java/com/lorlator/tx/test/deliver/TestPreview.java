/*
 * Decides whether the current user may start an assessment delivery and, if so, hands control to
 * the assessment runner. A PreviewHelper built from the transaction context supplies the session,
 * connection, attempt policy, runner and item data used throughout. The checks run in a fixed
 * order: supervisor session access, then policy and prerequisite checks for new attempts that are
 * not surveys, then retry and catalogue checks for unlocked attempts. Any failing check sets a
 * view or result and returns before the runner starts. The static preview flag changes some of
 * these early returns and is also read by TestTimer.
 */
package com.lorlator.tx.test.deliver;

import com.lorlator.common.result.ResultCode;
import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.CourseWrapper;
import com.lorlator.appl.assessment.AttemptPolicy;
import com.lorlator.appl.assessment.ExamType;
import com.lorlator.appl.assessment.PrerequisiteException;
import com.lorlator.appl.assessment.RequirementException;
import com.lorlator.appl.assessment.delivery.AssessmentRunner;
import com.lorlator.appl.assessment.transcript.ArTranscriptWriter;
import com.lorlator.appl.course.CourseCourse;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.PrerequisiteResult;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.course.DeliveryRedirector;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.PrerequisitesView;
import com.lorlator.appl.course.PrerequisiteResolver;
import com.lorlator.appl.enrollment.CourseSession2;
import com.lorlator.appl.enrollment.ItemMatcher;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.transcript.AccessCheck;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.assessment.AssessmentCatalog;
import com.lorlator.util.Pair;
import com.lorlator.view.ErrorView;
import com.lorlator.view.course.ItemStatusView;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class TestPreview implements Transaction {

    /**
     * Built once in the static initializer and interned.
     */
    public static final String text;

    /**
     * Static, so one value is shared by every instance of this transaction and by TestTimer
     * through isPreviewMode.
     */
    private static boolean previewMode;

    static {
        // The flag starts out false whenever the class is initialized, until setPreviewMode is
        // called.
        setPreviewMode(false);
        // Decodes the text with a rotating XOR key.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean first = length <= 1;
        while (first || index < length) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 194;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 142;
                    break;
                case 4:
                    key = 116;
                    break;
                case 5:
                    key = 233;
                    break;
                default:
                    key = 65;
                    break;
            }
            // The key depends on the position modulo 7, so index 7 uses the same key as index 0.
            chars[index] = (char) (chars[index] ^ (22 ^ key));
            index++;
            first = false;
        }
        text = new String(chars).intern();
    }

    /**
     * Any exception thrown here is caught by execute, which shows its message in an error view and
     * stops.
     */
    PreviewHelper createHelper(TransactionContext context) throws Exception {
        return new PreviewHelper(context);
    }

    @Override
    public void execute(final TransactionContext context) {
        // Read once, so a later setPreviewMode call does not change the branches taken in this
        // run.
        boolean z = isNotPreviewMode();
        PreviewHelper a1;
        try {
            a1 = createHelper(context);
        } catch (Exception e2) {
            context.setView(ErrorView.create(e2.getMessage(), false));
            return;
        }
        ContextManager contextManager = a1.getContextManager();
        UserSession userSession = a1.getUserSession();
        Connection connection = a1.getConnection();
        AssessmentRunner a2 = a1.getAssessmentRunner();
        ExamType examType = a2.getExamType();

        AttemptPolicy policy = a1.getAttemptPolicy();
        // Only supervisor sessions get the session access check, and a denial stops before any
        // delivery starts.
        if(userSession.isSupervisor()) {
            boolean b = policy.checkAccess(a1.getSessionId());
            if(!b) {
                a1.setResult(ResultCode.ACCESS_DENIED);
                return;
            }
        }


        // Finished attempts, retried attempts and surveys skip the policy and prerequisite checks
        // entirely.
        boolean b2 = a1.isFinished() || a1.isRetry();
        if(!b2)   {
            if(examType != ExamType.SURVEY) {
                try {
                    // Failures arrive as exceptions: a requirement failure shows its reason, and a
                    // prerequisite failure redirects to the blocking course item.
                    policy.check(context, contextManager, connection, examType, a1.getSessionId(), a1.getItemCode(), a2.getSettings());
                } catch (RequirementException e) {
                    context.setView(ErrorView.create(e.getReason(), false));
                    return;
                } catch (PrerequisiteException e1) {
                    // The title comes from the catalog course for the exception's item code and
                    // the transcript's course code.
                    Course course = contextManager.getCatalog().findCourse(connection, e1.getItemCode());
                    TranscriptEntry3 a4 = e1.getTranscript();
                    String courseTitle = course.getItem(a4.getCourseCode()).getTitle();
                    boolean b3 = a4.getStatus() == CourseStatus.DEACTIVATED;
                    // Outside preview mode a deactivated item only gets the deactivated redirect.
                    // In preview mode execution falls through, so the plain redirect is also made.
                    if(b3) {
                        new DeliveryRedirector().redirectDeactivated(context, courseTitle);
                        if(z) {
                            return;
                        }
                    }
                    new DeliveryRedirector().redirect(context, courseTitle);
                    return;
                }
                // For supervisor assessments, the learner comes from the transcript entry of this
                // item code, and that learner's visible course tree is checked.
                boolean b4 = examType == ExamType.SUPERVISOR_ASSESSMENT;
                if(b4) {
                    String s1 = a1.getItemCode();
                    TranscriptEntry3 a5 = new TranscriptDao2(connection).findByItem(s1);
                    String s2 = a5.getLearnerCode();
                    User user = User.load(contextManager, connection, s2);
                    CourseItemTree tree = user.buildTree(contextManager, contextManager.getLocaleContext());
                    List list = tree.getVisibleItems(connection, false);
                    TranscriptEntry3 a6 = new TranscriptDao2(connection).findFor(s1, s2);
                    // The extra gating applies only when the learner has a transcript whose
                    // reference id differs from this item code.
                    if(a6 != null && !s1.equals(a6.getReferenceId())) {
                        CourseSession2 a7 = ItemMatcher.match(connection, a6.getCourseId(), a6.getAttemptNo());
                        // Prerequisites and access are enforced only for sessions that auto-enroll
                        // or are restricted.
                        boolean b6 = a7.getAutoEnroll() || a7.getRestricted();
                        if(b6)  {
                            List list1 = CourseWrapper.wrap(context.getContextManager(), connection, s2, list, false);
                            CourseCourse a9 = tree.findItemByCode(connection, s1);
                            Pair result = DeliveryRedirector.check(context, tree, list, a9);
                            // The result pairs a status with a map, and the map feeds the
                            // PrerequisitesView together with the course item's title.
                            if(result.first == PrerequisiteResult.PREREQUISITES_NEEDED) {
                                Course a12 = contextManager.getCatalog().findCourse(connection, a5.getCourseId());
                                context.setView(new PrerequisitesView((Map) result.second, a12.getItem(a5.getCourseCode()).getTitle()));
                                return;
                            }
                            // Access is verified against the wrapped list, and a denial shows the
                            // item's status with the check's message.
                            AccessCheck a13 = DeliveryRedirector.verify(connection, contextManager, user, list1, a6.getReferenceId(), s1);
                            if(!a13.isAllowed()) {
                                context.setView(new ItemStatusView(a9, a13.getMessage(), context.getTitleAndIdFormat()));
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Locked attempts skip both the retry prerequisite check and the catalogue check.
        boolean b10 = a1.isLocked();
        if(!b10) {
            boolean b11 = a1.isRetry();
            boolean b13 = false;
            if(b11) {
                // A retry whose resolved transcript still has prerequisites ends with a
                // ConditionCombinator result, and the runner never starts.
                ArTranscriptWriter entry = PrerequisiteResolver.resolve(connection, a1.getLearnerId(), a1.getSessionId(), a1.getAttemptNumber());
                boolean b12 = PrerequisiteResolver.hasPrerequisites(entry);
                if(b12) {
                    a1.setResult(new ConditionCombinator(null));
                    return;
                }
                // Outside preview mode a retry that passed skips the catalogue check. In preview
                // mode the catalogue check still runs.
                b13 = z;
            }
            if(!b13) {
                String s3 = a1.getItemCode();
                // If the item is already catalogued for this session, the same ConditionCombinator
                // result is set and delivery stops.
                boolean b14 = AssessmentCatalog.isCatalogued(connection, s3, a1.getSessionId());
                if(b14) {
                    a1.setResult(new ConditionCombinator(null));
                    return;
                }
            }
        }
        // Every path that reaches the runner clears the user's cached attempts first. TestTimer
        // looks attempts up through this same service by user id.
        contextManager.getAttemptService().clearCache(userSession.getUserId());
        boolean b15 = a1.shouldRecordStart();
        if(b15) {
            String s4 = a1.getItemCode();
            CourseCourse a15 = a1.getCourseLoader().buildTree(contextManager, contextManager.getLocaleContext()).findItemByCode(connection, s4, a1.getRevision());
            // The start action is applied only to an item that exists at this revision and is
            // still NOT_STARTED, and it is recorded as a self action with the helper's
            // e-signature.
            boolean b16 = a15 != null && CourseStatus.NOT_STARTED == a15.getStatus();
            if(b16) {
                ESignatureHelper eSignatureHelper = a1.getESignature();
                ActionOutcome.apply(contextManager, connection, a15, a1.getAttemptKey(), eSignatureHelper, com.lorlator.appl.transcript.ActionSource.SELF);
            }
        }
        // Reached only when no earlier check has returned.
        a2.run(context);
    }

    public static void setPreviewMode(boolean flag) {
        previewMode = flag;
    }

    public static boolean isPreviewMode() {
        return previewMode;
    }

    public static boolean isNotPreviewMode() {
        // The negation of the shared flag, which execute uses for its early-return decisions.
        return isPreviewMode() ? false : true;
    }
}
