/*
 * Handles a request to start, resume, review or retake an assessment delivery by building an
 * ActionHandler from the transaction context, running a series of gates, and then calling
 * Delivery.deliver. The gates run in this order: preview permission for restricted sessions, then
 * access and prerequisite checks, then supervisor-assessment enrollment, then the retake limit.
 * Each failing gate sets a view or redirects and returns, so deliver is reached only when every
 * gate passes. A static arguments array, shared with TestTimer through setArguments and
 * getArguments, changes a few branches when it is non-null. Before delivery the user's attempt is
 * released, and a requested retake of a not-started enrollment records a new attempt.
 */
package com.lorlator.tx.test.deliver;

import com.lorlator.common.error.ErrorCode;
import com.lorlator.appl.assessment.AssessmentException;
import com.lorlator.appl.assessment.AssessmentService;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.PrerequisiteException;
import com.lorlator.appl.assessment.delivery.Delivery;
import com.lorlator.appl.assessment.attempt.AttemptDao;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.course.AttemptLookup;
import com.lorlator.appl.course.AttemptTracker;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseItemCache;
import com.lorlator.appl.course.CourseNavigator;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.PrerequisitesView;
import com.lorlator.appl.course.Support;
import com.lorlator.appl.enrollment.EnrollmentQuery;
import com.lorlator.appl.enrollment.EnrollmentQueryFactory;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.navigation.NavigationHelper;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.EnrollmentResult;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.tx.catalog.assessment.AssessmentCatalog;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.view.enrollment.EnrollmentView;
import com.lorlator.view.ViewFactory;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Run by the transaction framework through execute; it keeps no instance state, only the static
 * arguments array.
 */
public class TestPreview implements Transaction {
    
    @Override
    public void execute(TransactionContext txContext) {
        String[] args = getArguments();
        ActionHandler actionHandler;
        try {
            // Any exception while building the handler becomes a message view with the exception's
            // message, and none of the later steps run.
            actionHandler = createActionHandler(txContext);
        } catch (Exception ex) {
            txContext.setView(ViewFactory.createMessageView(ex.getMessage(), false));
            return;
        }
        
        ContextManager cxtMgr = actionHandler.getContextManager();
        UserSession session = actionHandler.getUserSession();
        Connection con = actionHandler.getConnection();
        Delivery del = actionHandler.getDelivery();
        AssessmentType assmtType = del.getType();
        AssessmentService assmtSvc = actionHandler.getAssessmentService();
        
        // Labeled block so that review and reattempt requests can break past the prerequisite and
        // supervisor checks after passing the restricted-session check.
        checkAccess: {
	        // Check allowed
	        if (session.isRestricted()) {
	            boolean preview;
	            // A restricted session needs preview permission for this attempt code, or it is
	            // redirected with DENIED before any other check runs.
	            preview = assmtSvc.isPreviewAllowed(actionHandler.getAttemptCode());
                if (!preview) {
                    actionHandler.redirectTo(ErrorCode.DENIED);
                    return;
                }
	        }
            if (actionHandler.isReview() || actionHandler.isReattempt()) {
                break checkAccess;
            }
            
            // Check prerequisites
	        try {
	            // Surveys skip verifyAccess; every other type is checked against the attempt code,
	            // the course enrollment code and the delivery options.
	            if (assmtType != AssessmentType.SURVEY) {
    				assmtSvc.verifyAccess(txContext, cxtMgr, con, assmtType, actionHandler.getAttemptCode(),
    				          actionHandler.getCourseEnrollmentCode(), del.getOptions());
	            }
	        } catch (AssessmentException ax) {
	            String errMsg = ax.getDisplayMessage();
	            txContext.setView(ViewFactory.createMessageView(errMsg, false));
	            return;
	        } catch (PrerequisiteException pe) {
	            // A failed prerequisite carries the blocking course id and its enrollment, so the
	            // item title is looked up in the catalog cache for the navigator page.
	            CatalogItem catalogItem;
	            catalogItem = cxtMgr.getCatalogCache().getCatalogItem(con, pe.getCourseId());
	            Enrollment2 prereqItemEnrl = pe.getEnrollment();
	            
	            String prereqItemTitle;
	            prereqItemTitle = catalogItem.getItem(prereqItemEnrl.getItemId()).getTitle();
	            // For a deactivated prerequisite the deactivated page is shown. When arguments
	            // were set, control falls through and showCourse also runs for the same title.
	            if (prereqItemEnrl.getStatus() == CourseStatus.DEACTIVATED) {
	                new CourseNavigator().showDeactivated(txContext, prereqItemTitle);
                    if (args == null) {
                        return;
                    }
	            }
	            new CourseNavigator().showCourse(txContext, prereqItemTitle);
                return;
            }

	        // Check enrolled when supervisor
	        if (assmtType == AssessmentType.SUPERVISOR_ASSESSMENT) {
	            // Item code is a course enrollment code
	            String courseEnrollmentCode = actionHandler.getCourseEnrollmentCode();
	            // Finds the assessment enrollment for the course enrollment code, which identifies
	            // the learner whose visible course items drive navigation and the prerequisite
	            // checks.
	            EnrollmentDao enrollmentDao = new EnrollmentDao(con);
	            Enrollment2 assessmentEnrollment = enrollmentDao.findById(courseEnrollmentCode);
	            String learnerId = assessmentEnrollment.getUserId();
	            UserAssignment userAssignment = 
	                    UserAssignment.load(cxtMgr, con, learnerId);
	            CourseItemCache itemCache = userAssignment.getItemCache(cxtMgr, cxtMgr.getConfiguration());
	            List itemList = itemCache.getVisibleItems(con, false);
	            
	            // Look up the learner's enrollment for the course enrollment code
	            Enrollment2 supervisorEnrollment = new EnrollmentDao(con).findByCourse(
	                    courseEnrollmentCode, learnerId);
	            // Acts only when the learner has an enrollment for this code whose owner id
	            // differs from the code itself; otherwise control continues past the supervisor
	            // check.
	            if ((supervisorEnrollment != null) 
	                    && ! courseEnrollmentCode.equals(supervisorEnrollment.getOwnerId())) {
	                
	                // Proceed only if the session is archived or completed
	                EnrollmentQuery query= EnrollmentQueryFactory.find(
                        con, 
	                    supervisorEnrollment.getCourseId(), 
	                    supervisorEnrollment.getSessionId()
	                );
	                // Enrollment is attempted only when the session is archived or completed; in
	                // any other state control passes on without enrolling.
	                if (query.isArchived() || query.isCompleted()) {
	                    List navItems = NavigationHelper.getNavigationItems(
	                            txContext.getContextManager(),
	                            con,
	                            learnerId, 
	                            itemList,
	                            false);
	                    CourseEnrollment assessEnrl = 
	                        itemCache.findItemByCode(con, courseEnrollmentCode);
	                    
	                    // This will verify the user has passed the prerequisites
	                    Pair prereqReport =  
	                        CourseNavigator.checkPrerequisites(txContext, itemCache, itemList, assessEnrl);
	                    // The returned pair holds a Support status first and a Map second;
	                    // PrerequisitesView is built from that Map and titled with the assessment
	                    // item.
	                    if (prereqReport.first == Support.PREREQUISITES_NEEDED) {
	                        CatalogItem ci = cxtMgr.getCatalogCache().getCatalogItem(con, assessmentEnrollment.getCourseId());
	                        String title = ci.getItem(assessmentEnrollment.getItemId()).getTitle();

	                        txContext.setView(new PrerequisitesView((Map) prereqReport.second, title));
	                        return;
	                    }
	                    
	                    // Enroll user in the session
	                    EnrollmentResult enrlRes = 
	                            CourseNavigator.enroll(con, cxtMgr, userAssignment, navItems, 
	                                supervisorEnrollment.getOwnerId(), courseEnrollmentCode);
	                    // A failed enrollment shows its messages in an EnrollmentView and returns
	                    // before delivery.
	                    if (! enrlRes.isSuccess()) {
	                        txContext.setView(new EnrollmentView(assessEnrl, enrlRes.getMessages(),
                                    txContext.getTitleAndIdFormat()));
                            return;
	                    }
	                }
	            }
	        }
        }
        
		// Verify no retake allowed
        boolean resumed = actionHandler.isResume();
        // Resumed attempts skip the retake checks. For a reattempt the existing attempt is looked
        // up first. When no arguments are set, the hasRetaken check is skipped; otherwise both
        // checks run.
        checkRetake: {
            if (resumed) {
                break checkRetake;
            }
            if (actionHandler.isReattempt()) {
                AttemptDao existingAttempt =
                        AttemptLookup.lookupAttempt(con, actionHandler.getAdditionalRetakes(),
                                actionHandler.getAttemptCode(), actionHandler.getItemRef());
            
                if (AttemptLookup.isRetakeAllowed(existingAttempt)) {
                    actionHandler.redirectTo(new LimitRule(null));
                    return;
                }
                if (args == null) {
                    break checkRetake;
                }
            }
    	    String courseEnrollmentCode = actionHandler.getCourseEnrollmentCode();
    	    boolean retried = 
    	            AssessmentCatalog.hasRetaken(con, courseEnrollmentCode, actionHandler.getAttemptCode());
    	    if (retried) {
    	        actionHandler.redirectTo(new LimitRule(null));
    	        return;
    	    }
        }

        // Releases the attempt that the attempt manager holds for this user before any new attempt
        // is recorded or delivery starts.
        cxtMgr.getAttemptManager().releaseAttempt(session.getUserId());

        // Check if retake requested
        if (actionHandler.isRetake()) {
            String courseEnrollmentCode = actionHandler.getCourseEnrollmentCode();
            
            CourseEnrollment assessmentEnrollment =
                    actionHandler.getUserAssignment().getItemCache(cxtMgr, cxtMgr.getConfiguration())
                            .findItem(con, courseEnrollmentCode, actionHandler.getLookupKey());
            // A new attempt is recorded only when the enrollment exists and is NOT_STARTED. In
            // every other case delivery goes ahead without recording one.
            if (assessmentEnrollment != null &&
                            (CourseStatus.NOT_STARTED == assessmentEnrollment.getStatus())
                    ) {
                ESignatureHelper signatureHelper =
                    actionHandler.getSignatureHelper();
                AttemptTracker.recordAttempt(
                    cxtMgr, 
                    con, 
                    assessmentEnrollment, 
                    actionHandler.getAttemptDetails(), 
                    signatureHelper,
                    SessionOrigin.SELF
                );
            }
        }

        // Take assessment
        del.deliver(txContext);
    }
    
    
    /**
     * Package-private and non-final, so a subclass in this package can supply a different handler.
     * A throw from here is turned into a message view by execute.
     */
    ActionHandler createActionHandler(TransactionContext txCxt) throws Exception {
        return new ActionHandler(txCxt);
    }

    public final static String previewText = "".intern();    
    /**
     * Static state shared by every caller, read here and by TestTimer; it starts as null, and
     * several branches test for null.
     */
    private static String[] arguments = null;

    public static void setArguments(final String[] value) {
        arguments = value;
    }

    public static String[] getArguments() {
        return arguments;
    }

}
