/*
 * Withdraws the session's actual user from one course enrollment and answers either with JSON
 * content, for AJAX requests, or with a message view. execute reads the request, stops early when
 * there is no user, no enrollment, a failed e-signature check or an approval still pending.
 * Otherwise it builds an EnrollmentRecord, chooses between a finalize path and a plain withdraw
 * path, and runs that work with auto-commit off, committing or rolling back according to the
 * record's outcome. Parameter names and message keys come from decodeString, which decodes entries
 * of a string table that the static initializer fills once through unpackStrings. The nested
 * MessageView classes take their titles from the same table slots as the AJAX answers, so both
 * kinds of reply show the same bundle text for a given outcome.
 */
package com.lorlator.transcript.course;

import com.google.common.collect.Lists;
import com.lorlator.error.AppException;
import com.lorlator.appl.ControlFlags;
import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.AttemptTracker;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentAudit;
import com.lorlator.appl.course.EnrollmentRecord;
import com.lorlator.appl.course.PolicyLoader;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.EnrollmentQuery;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.EnrollmentWriter;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.SignatureCredentials;
import com.lorlator.util.ESignatureChecker;
import com.lorlator.util.ViewHelper;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;
import com.lorlator.view.MessageView;
import com.lorlator.view.util.CourseListOptions;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

public final class EnrollWithdrawal implements Transaction {
    /**
     * One encoded string per slot, written once by the static initializer and afterwards only read
     * by decodeString through the slot index it computes.
     */
    private static final String[] encodedTable;
    /**
     * Parallel to encodedTable with the same 15 slots; a null slot means that entry has not been
     * asked for yet, so each entry is decoded on first use and then served from here.
     */
    private static final String[] decodedCache;

    static {
        // Both unpackStrings calls write into this one table; the second starts at the count the
        // first returned, so its entries follow on from the first group instead of overwriting it.
        String[] table = new String[15];
        int count = unpackStrings("", 8, 245, table, 0);
        unpackStrings("", '#', 222, table, count);
        encodedTable = table;
        // Left all null so that decodeString decodes each entry lazily on its first request.
        decodedCache = new String[15];
    }

    /**
     * The steps run in a fixed order: parameters, user check, enrollment lookup, signature check,
     * approval check, record setup, linked-enrollment scan, path choice, database work, commit or
     * rollback, reply. Every early exit sets either JSON content or a view and returns before
     * auto-commit is switched off, so none of them leaves a transaction open.
     */
    @Override
    public final void execute(TransactionContext txnContext) throws SQLException {
        // Only a holder for the value copied into render below.
        boolean z;
        ResourceBundle rb = txnContext.getBundle();
        CourseListOptions actionState = new CourseListOptions(txnContext);
        StringBuilder pageBuffer = txnContext.getPageBuffer();
        // The enrollment key arrives encrypted and is decrypted by the context; the same key
        // drives the enrollment lookup, the transcript load, the record's ID and the audit row.
        String autoEnrollKey = txnContext.decryptStringParameter(decodeString(-11832, -23108));
        // The default is true, so a request without this parameter counts as coming from the
        // curriculum diagram; the Boolean wrapping gives the same value as the plain boolean.
        boolean fromCurriculumDiagram = Boolean.TRUE.equals(Boolean.valueOf(txnContext.getBooleanParameter(decodeString(-11830, 19465), true)));
        // reason and customReason default to empty strings and are only handed on to the result
        // view.
        String reason = txnContext.getStringParameter(decodeString(-11840, -28602), "");
        String customReason = txnContext.getStringParameter(decodeString(-11829, -10465), "");
        // Read here but applied to the signature helper only under the condition checked below.
        String updateMeaning = txnContext.getStringParameter(decodeString(-11834, -16978), "");
        // Defaults to 0; only the value 1 makes the finalize path write an audit row.
        int page = txnContext.getIntParameter(decodeString(-11838, -3752), 0);
        // Read without a default and only handed on to the result view.
        String but = txnContext.getStringParameter(decodeString(-11836, -4011));
        // render is true only when the list options are not disabled, are enabled, and the request
        // comes from the curriculum diagram; for example, enabled options on a request with the
        // flag false give false.
        if (!actionState.isDisabled() && actionState.isEnabled() && fromCurriculumDiagram) {
            z = true;
        } else {
            z = false;
        }
        boolean render = z;
        boolean ajax = txnContext.isAjax();
        ESignatureHelper signature = ESignatureHelper.forContext(txnContext);
        // The request's update meaning is copied only when the helper has no purpose yet and the
        // request gives a non-blank meaning; in every other case the helper keeps what it already
        // holds.
        if (StringUtils.isBlank(signature.getPurpose()) && !StringUtils.isBlank(updateMeaning)) {
            signature.setUpdateMeaning(updateMeaning);
        }
        // The user the withdrawal acts for; a blank ID stops the request with an error before any
        // lookup.
        String actualUserId = TabListSessions.getActualUserId(txnContext);
        if (Validate.isBlank(actualUserId)) {
            if (ajax) {
                // Every AJAX error reply has this shape: the error flag plus one attribute whose
                // value is bundle text looked up by a decoded key.
                txnContext.setContent(JsonValue.object(ControlFlags.ERROR_FLAG, new Attribute2(decodeString(-11837, -14229), JsonValue.string(rb.getString(decodeString(-11833, -12433))))).asReader());
            } else {
                // The non-AJAX branch passes the decoded key itself to MessageView.of rather than
                // the bundle text.
                txnContext.setView(MessageView.of(decodeString(-11833, -12433), false));
            }
            return;
        }
        ContextManager appContext = txnContext.getContextManager();
        // viewer is the user of the current assignment and can differ from actualUserId: viewer's
        // ID feeds the signature check, the record and the audit row, while the enrollment is
        // looked up under actualUserId.
        UserAssignment viewer = UserAssignment.load(appContext, txnContext.getConnection(), txnContext.assignment().get().getId());
        // The lookup is limited to the application's current scope and finds the enrollment by its
        // decrypted key; a null result means nothing matched.
        CourseEnrollment course = UserAssignment.forCourse(appContext, txnContext.getConnection(), actualUserId).withScope(appContext, appContext.getScope())
                .findEnrollment(txnContext.getConnection(), autoEnrollKey, rb);
        // A missing enrollment ends the request before any signature or database work.
        if (course == null) {
            if (ajax) {
                txnContext.setContent(JsonValue.object(ControlFlags.ERROR_FLAG, new Attribute2(decodeString(-11837, -14229), JsonValue.string(rb.getString(decodeString(-11839, 26422))))).asReader());
                return;
            }
            txnContext.setView(courseNotFoundView(actionState));
            return;
        }
        // The course key serves as the single item for the signature check and as the key for the
        // approval-policy lookup.
        String mStatAutoEnrollGroup = course.courseKey;
        Module autoEnrollModule = course.navPage;
        CourseStatus autoEnrollStatus = course.getStatus();
        // This connection carries the tracker work, the commit or rollback and the auto-commit
        // switches below.
        Connection c = txnContext.getConnection();
        ESignatureChecker resolver = new ESignatureChecker(c, appContext);
        SignatureCredentials authz = SignatureCredentials.fromContext(txnContext);
        // The check covers the WITHDRAW_COURSE action for just this course key; when it fails the
        // signature form is shown and nothing is written.
        if (!resolver.checkSignature(authz, viewer.getUserID(), Lists.newArrayList(mStatAutoEnrollGroup), txnContext, ESignatureConfig.WITHDRAW_COURSE)) {
            ViewHelper.showSignatureForm(txnContext);
            return;
        }
        // Only a PENDING_APPROVAL enrollment can be blocked here; for any other status the
        // short-circuit skips requiresApproval and its policy load entirely.
        if (autoEnrollStatus == CourseStatus.PENDING_APPROVAL && requiresApproval(txnContext, mStatAutoEnrollGroup)) {
            if (ajax) {
                txnContext.setContent(JsonValue.object(ControlFlags.ERROR_FLAG, new Attribute2(decodeString(-11837, -14229), JsonValue.string(rb.getString(decodeString(-11831, -5519))))).asReader());
                return;
            }
            txnContext.setView(pendingApprovalView());
            return;
        }
        // The record starts from the stored transcript and is then stamped with the request's key
        // and the status found by the lookup.
        Enrollment2 transcript = new EnrollmentDao(c).findByID(autoEnrollKey);
        EnrollmentRecord enrollment = new EnrollmentRecord(transcript, appContext, viewer.getUserID());
        enrollment.setEnrollmentID(autoEnrollKey);
        enrollment.setStatus(autoEnrollStatus);
        // Page reference and title are carried over only for the ROOT module; other modules leave
        // them as the record set them.
        if (autoEnrollModule == Module.ROOT) {
            enrollment.setPageReference(course.pageReference);
            enrollment.setPageTitle(course.getPageTitle());
        }
        // Becomes true when any enrollment grouped with this one is still open in another course,
        // which stops the master being finalized on the immediate path.
        boolean linkedEnrollmentOpen = false;
        Enrollment2 prevTScript = course.masterEnrollment;
        EnrollmentDao transcriptDAO = new EnrollmentDao(c);
        // Uses the master course key when one is set, otherwise the transcript's own course ID, so
        // an enrollment without a master is grouped under its own course.
        String groupKey = prevTScript.getMasterCourseKey() != null ? prevTScript.getMasterCourseKey() : prevTScript.getCourseId();
        // The loop does not stop early and never resets the flag, so one open related enrollment
        // is enough; for example, three related enrollments with only the second open still give
        // true.
        for (Enrollment2 related : transcriptDAO.findByMasterKey(groupKey)) {
            if (hasOpenLinkedEnrollment(c, related)) {
                linkedEnrollmentOpen = true;
            }
        }
        boolean bDoBroadCastMsgs;
        // Withdrawal is immediate when either the system-wide enrollment option or this course's
        // withdrawal rule says so; then the finalize path always runs and the master is finalized
        // only when no linked enrollment is open.
        if (txnContext.getContextManager().getConfiguration().getEnrollmentOptions().isWithdrawalImmediate() || course.getWithdrawalRule().isImmediate()) {
            enrollment.setFinalizeMaster(!linkedEnrollmentOpen);
            enrollment.setImmediate(true);
            bDoBroadCastMsgs = true;
        } else {
            // Without an immediate rule the finalize path still runs unless the enrollment is
            // IN_PROCESS in an enabled module; for example, IN_PROCESS with a disabled module
            // still takes the finalize path.
            bDoBroadCastMsgs = !(autoEnrollStatus == CourseStatus.IN_PROCESS && autoEnrollModule.isEnabled());
        }
        // Auto-commit is turned off so that the tracker's writes and the optional audit insert
        // stay pending until the outcome switch below commits or rolls them back together.
        c.setAutoCommit(false);
        try {
            // prepare(c) runs before either path, and the tracker is built from its result
            // together with the signature helper.
            AttemptTracker object = appContext.createTracker(signature, enrollment.prepare(c));
            // True selects the finalize path; false selects the plain withdraw path.
            if (bDoBroadCastMsgs) {
                // The audit row is written only on page 1 and records the viewer, the enrollment
                // key and the helper's purpose, update meaning and legal name.
                if (page == 1) {
                    EnrollmentAudit signatureRecord = new EnrollmentAudit(viewer.getUserID(), autoEnrollKey, signature.getPurpose(), signature.getUpdateMeaning(), signature.getUpdaterLegalName());
                    // This writer takes the context's connection and ID manager rather than the
                    // local variable c.
                    EnrollmentWriter oDAO = new EnrollmentWriter(txnContext.getConnection(), txnContext.getIDManager());
                    oDAO.insert(signatureRecord);
                }
                // The steps run in this order: mark final, complete, finalize with the record and
                // origin, then save on the connection. The origin is REVIEW in review mode and
                // SELF otherwise.
                object.setFinal(true);
                object.complete();
                object.finalizeAttempt(c, enrollment, TabListSessions.isReviewMode(txnContext) ? SessionOrigin.REVIEW : SessionOrigin.SELF);
                object.save(c);
            } else {
                // The withdraw path hands over only the record and the origin; no audit row is
                // written here.
                object.withdraw(c, enrollment, TabListSessions.isReviewMode(txnContext) ? SessionOrigin.REVIEW : SessionOrigin.SELF);
            }
        } catch (Exception e) {
            enrollment.setOutcome(ActionOutcome.SYSTEM_ERROR);
        }
        // Only the six successful outcomes listed are committed; every other outcome, SYSTEM_ERROR
        // included, is rolled back.
        switch (enrollment.getOutcome()) {
            case SUCCESSFUL_SELF_ACTION:
            case SUCCESSFUL_SELF_ACTION_SOLE_MASTER:
            case SUCCESSFUL_SELF_COMPLETION:
            case SUCCESSFUL_ADMIN_ACTION:
            case SUCCESSFUL_ADMIN_ACTION_SOLE_MASTER:
            case SUCCESSFUL_ADMIN_COMPLETION_OVERRIDE:
                c.commit();
                break;
            default:
                c.rollback();
                break;
        }
        if (!ajax) {
            // The view receives the record, whose outcome is already final here, and picks its
            // title from it when rendered.
            txnContext.setView(new WithdrawalResultView(this, enrollment, rb, reason, customReason, txnContext, but, appContext, c, course, pageBuffer, bDoBroadCastMsgs, autoEnrollModule, render));
        } else {
            // Four outcomes get the success flag and message; SYSTEM_ERROR gets its own error
            // message; the two remaining admin outcomes and every other value share the default
            // error message. The default label's position does not matter, since SYSTEM_ERROR
            // still matches its own case.
            switch (enrollment.getOutcome()) {
                case SUCCESSFUL_SELF_ACTION:
                case SUCCESSFUL_SELF_ACTION_SOLE_MASTER:
                case SUCCESSFUL_SELF_COMPLETION:
                case SUCCESSFUL_ADMIN_ACTION:
                    txnContext.setContent(JsonValue.object(ControlFlags.SUCCESS_FLAG, new Attribute2(decodeString(-11825, -8678), JsonValue.string(rb.getString(decodeString(-11827, 29385))))).asReader());
                    break;
                case SUCCESSFUL_ADMIN_ACTION_SOLE_MASTER:
                case SUCCESSFUL_ADMIN_COMPLETION_OVERRIDE:
                default:
                    txnContext.setContent(JsonValue.object(ControlFlags.ERROR_FLAG, new Attribute2(decodeString(-11837, -14229), JsonValue.string(rb.getString(decodeString(-11835, -17443))))).asReader());
                    break;
                case SYSTEM_ERROR:
                    txnContext.setContent(JsonValue.object(ControlFlags.ERROR_FLAG, new Attribute2(decodeString(-11837, -14229), JsonValue.string(rb.getString(decodeString(-11826, 4513))))).asReader());
                    break;
            }
        }
        // Auto-commit is restored only after the commit or rollback and the reply content are
        // done.
        c.setAutoCommit(true);
    }

    /**
     * Returns true only when the related transcript has a primary course ID, that ID differs from
     * its own course ID, and the primary course's query holds an active item for this course. The
     * tests short-circuit left to right, so EnrollmentQuery.load runs only after the first two
     * pass; a null ID, a matching ID, a missing item or an inactive item each give false.
     */
    private boolean hasOpenLinkedEnrollment(Connection c, Enrollment2 relatedTScript) throws SQLException {
        CourseItem relatedEnrollment;
        if (relatedTScript.getPrimaryCourseID() == null || relatedTScript.getPrimaryCourseID().equals(relatedTScript.getCourseId()) || (relatedEnrollment = EnrollmentQuery.load(c, relatedTScript.getPrimaryCourseID(), relatedTScript.getPrimaryCourseType()).getCourseItem(relatedTScript.getCourseId())) == null || !relatedEnrollment.isActive()) {
            return false;
        }
        return true;
    }

    private final View pendingApprovalView() {
        return new PendingApprovalView(this);
    }

    /**
     * The second parameter receives the course key. A missing course gives false; a policy that
     * does not require a signature gives true; one that does gives true only when its settings are
     * satisfied; an AppException while loading gives false. As a side effect the course is set as
     * the context's current item before the policy loads, and it stays set.
     */
    private boolean requiresApproval(TransactionContext txnCtx, String autoEnrollKey) {
        ContextManager appCtx = txnCtx.getContextManager();
        Connection c = txnCtx.getConnection();
        Course enrollment = Course.find(c, autoEnrollKey);
        if (enrollment != null) {
            try {
                ViewHelper.setCurrentItem(txnCtx, enrollment);
                EnrollmentPolicy oProcessResult = new PolicyLoader(appCtx).load(c, enrollment, txnCtx.assignment());
                if (!oProcessResult.isRequiresSignature()) {
                    return true;
                }
                if (!oProcessResult.getSettings().isSatisfied()) {
                    return false;
                }
                return true;
            } catch (AppException e2) {
                return false;
            }
        }
        return false;
    }

    private final View courseNotFoundView(CourseListOptions actionState) {
        return new CourseNotFoundView(this, actionState);
    }

    /** Decodes and caches the string table entry selected by the given index and seed. */
    private static String decodeString(int tableIndex, int seed) {
        // Only the low 16 bits of the XOR with the fixed mask are used, which selects one of the
        // 15 slots; for example, -11837 equals that mask and so selects slot 0. The callers'
        // values stay within the table's range.
        int index = (tableIndex ^ 0xffffd1c3) & 0xffff;
        // Decoding happens only on the first request for a slot; later calls return the cached
        // string.
        if (decodedCache[index] == null) {
            char[] data = encodedTable[index].toCharArray();
            int decodeStride;
            // The low byte of the entry's first character selects the starting stride through this
            // switch; 255, the only byte value without its own case, takes the default.
            switch (data[0] & 255) {
                case 0:
                    decodeStride = 121;
                    break;
                case 1:
                    decodeStride = 26;
                    break;
                case 2:
                    decodeStride = 27;
                    break;
                case 3:
                    decodeStride = 16;
                    break;
                case 4:
                    decodeStride = 231;
                    break;
                case 5:
                    decodeStride = 120;
                    break;
                case 6:
                    decodeStride = 215;
                    break;
                case 7:
                    decodeStride = 58;
                    break;
                case 8:
                    decodeStride = 169;
                    break;
                case 9:
                    decodeStride = 15;
                    break;
                case 10:
                    decodeStride = 95;
                    break;
                case 11:
                    decodeStride = 232;
                    break;
                case 12:
                    decodeStride = 186;
                    break;
                case 13:
                    decodeStride = 214;
                    break;
                case 14:
                    decodeStride = 188;
                    break;
                case 15:
                    decodeStride = 98;
                    break;
                case 16:
                    decodeStride = 198;
                    break;
                case 17:
                    decodeStride = 138;
                    break;
                case 18:
                    decodeStride = 35;
                    break;
                case 19:
                    decodeStride = 76;
                    break;
                case 20:
                    decodeStride = 60;
                    break;
                case 21:
                    decodeStride = 89;
                    break;
                case 22:
                    decodeStride = 221;
                    break;
                case 23:
                    decodeStride = 21;
                    break;
                case 24:
                    decodeStride = 116;
                    break;
                case 25:
                    decodeStride = 97;
                    break;
                case 26:
                    decodeStride = 140;
                    break;
                case 27:
                    decodeStride = 22;
                    break;
                case 28:
                    decodeStride = 81;
                    break;
                case 29:
                    decodeStride = 135;
                    break;
                case 30:
                    decodeStride = 19;
                    break;
                case 31:
                    decodeStride = 173;
                    break;
                case 32:
                    decodeStride = 230;
                    break;
                case 33:
                    decodeStride = 223;
                    break;
                case 34:
                    decodeStride = 237;
                    break;
                case 35:
                    decodeStride = 226;
                    break;
                case 36:
                    decodeStride = 2;
                    break;
                case 37:
                    decodeStride = 235;
                    break;
                case 38:
                    decodeStride = 66;
                    break;
                case 39:
                    decodeStride = 179;
                    break;
                case 40:
                    decodeStride = 118;
                    break;
                case 41:
                    decodeStride = 63;
                    break;
                case 42:
                    decodeStride = 100;
                    break;
                case 43:
                    decodeStride = 210;
                    break;
                case 44:
                    decodeStride = 182;
                    break;
                case 45:
                    decodeStride = 234;
                    break;
                case 46:
                    decodeStride = 56;
                    break;
                case 47:
                    decodeStride = 213;
                    break;
                case 48:
                    decodeStride = 207;
                    break;
                case 49:
                    decodeStride = 112;
                    break;
                case 50:
                    decodeStride = 251;
                    break;
                case 51:
                    decodeStride = 94;
                    break;
                case 52:
                    decodeStride = 90;
                    break;
                case 53:
                    decodeStride = 150;
                    break;
                case 54:
                    decodeStride = 72;
                    break;
                case 55:
                    decodeStride = 132;
                    break;
                case 56:
                    decodeStride = 34;
                    break;
                case 57:
                    decodeStride = 111;
                    break;
                case 58:
                    decodeStride = 129;
                    break;
                case 59:
                    decodeStride = 175;
                    break;
                case 60:
                    decodeStride = 253;
                    break;
                case 61:
                    decodeStride = 158;
                    break;
                case 62:
                    decodeStride = 155;
                    break;
                case 63:
                    decodeStride = 79;
                    break;
                case 64:
                    decodeStride = 247;
                    break;
                case 65:
                    decodeStride = 202;
                    break;
                case 66:
                    decodeStride = 20;
                    break;
                case 67:
                    decodeStride = 45;
                    break;
                case 68:
                    decodeStride = 128;
                    break;
                case 69:
                    decodeStride = 206;
                    break;
                case 70:
                    decodeStride = 68;
                    break;
                case 71:
                    decodeStride = 217;
                    break;
                case 72:
                    decodeStride = 252;
                    break;
                case 73:
                    decodeStride = 133;
                    break;
                case 74:
                    decodeStride = 101;
                    break;
                case 75:
                    decodeStride = 30;
                    break;
                case 76:
                    decodeStride = 40;
                    break;
                case 77:
                    decodeStride = 0;
                    break;
                case 78:
                    decodeStride = 109;
                    break;
                case 79:
                    decodeStride = 204;
                    break;
                case 80:
                    decodeStride = 67;
                    break;
                case 81:
                    decodeStride = 57;
                    break;
                case 82:
                    decodeStride = 156;
                    break;
                case 83:
                    decodeStride = 50;
                    break;
                case 84:
                    decodeStride = 119;
                    break;
                case 85:
                    decodeStride = 44;
                    break;
                case 86:
                    decodeStride = 117;
                    break;
                case 87:
                    decodeStride = 115;
                    break;
                case 88:
                    decodeStride = 77;
                    break;
                case 89:
                    decodeStride = 12;
                    break;
                case 90:
                    decodeStride = 17;
                    break;
                case 91:
                    decodeStride = 69;
                    break;
                case 92:
                    decodeStride = 209;
                    break;
                case 93:
                    decodeStride = 187;
                    break;
                case 94:
                    decodeStride = 38;
                    break;
                case 95:
                    decodeStride = 46;
                    break;
                case 96:
                    decodeStride = 144;
                    break;
                case 97:
                    decodeStride = 178;
                    break;
                case 98:
                    decodeStride = 222;
                    break;
                case 99:
                    decodeStride = 93;
                    break;
                case 100:
                    decodeStride = 154;
                    break;
                case 101:
                    decodeStride = 14;
                    break;
                case 102:
                    decodeStride = 41;
                    break;
                case 103:
                    decodeStride = 39;
                    break;
                case 104:
                    decodeStride = 142;
                    break;
                case 105:
                    decodeStride = 152;
                    break;
                case 106:
                    decodeStride = 106;
                    break;
                case 107:
                    decodeStride = 172;
                    break;
                case 108:
                    decodeStride = 168;
                    break;
                case 109:
                    decodeStride = 43;
                    break;
                case 110:
                    decodeStride = 65;
                    break;
                case 111:
                    decodeStride = 54;
                    break;
                case 112:
                    decodeStride = 149;
                    break;
                case 113:
                    decodeStride = 238;
                    break;
                case 114:
                    decodeStride = 37;
                    break;
                case 115:
                    decodeStride = 36;
                    break;
                case 116:
                    decodeStride = 143;
                    break;
                case 117:
                    decodeStride = 151;
                    break;
                case 118:
                    decodeStride = 18;
                    break;
                case 119:
                    decodeStride = 145;
                    break;
                case 120:
                    decodeStride = 73;
                    break;
                case 121:
                    decodeStride = 7;
                    break;
                case 122:
                    decodeStride = 71;
                    break;
                case 123:
                    decodeStride = 241;
                    break;
                case 124:
                    decodeStride = 86;
                    break;
                case 125:
                    decodeStride = 83;
                    break;
                case 126:
                    decodeStride = 96;
                    break;
                case 127:
                    decodeStride = 84;
                    break;
                case 128:
                    decodeStride = 163;
                    break;
                case 129:
                    decodeStride = 114;
                    break;
                case 130:
                    decodeStride = 10;
                    break;
                case 131:
                    decodeStride = 245;
                    break;
                case 132:
                    decodeStride = 216;
                    break;
                case 133:
                    decodeStride = 110;
                    break;
                case 134:
                    decodeStride = 24;
                    break;
                case 135:
                    decodeStride = 82;
                    break;
                case 136:
                    decodeStride = 107;
                    break;
                case 137:
                    decodeStride = 229;
                    break;
                case 138:
                    decodeStride = 70;
                    break;
                case 139:
                    decodeStride = 250;
                    break;
                case 140:
                    decodeStride = 192;
                    break;
                case 141:
                    decodeStride = 181;
                    break;
                case 142:
                    decodeStride = 208;
                    break;
                case 143:
                    decodeStride = 184;
                    break;
                case 144:
                    decodeStride = 125;
                    break;
                case 145:
                    decodeStride = 134;
                    break;
                case 146:
                    decodeStride = 157;
                    break;
                case 147:
                    decodeStride = 162;
                    break;
                case 148:
                    decodeStride = 80;
                    break;
                case 149:
                    decodeStride = 141;
                    break;
                case 150:
                    decodeStride = 159;
                    break;
                case 151:
                    decodeStride = 62;
                    break;
                case 152:
                    decodeStride = 196;
                    break;
                case 153:
                    decodeStride = 153;
                    break;
                case 154:
                    decodeStride = 31;
                    break;
                case 155:
                    decodeStride = 166;
                    break;
                case 156:
                    decodeStride = 137;
                    break;
                case 157:
                    decodeStride = 199;
                    break;
                case 158:
                    decodeStride = 239;
                    break;
                case 159:
                    decodeStride = 74;
                    break;
                case 160:
                    decodeStride = 4;
                    break;
                case 161:
                    decodeStride = 174;
                    break;
                case 162:
                    decodeStride = 139;
                    break;
                case 163:
                    decodeStride = 6;
                    break;
                case 164:
                    decodeStride = 108;
                    break;
                case 165:
                    decodeStride = 5;
                    break;
                case 166:
                    decodeStride = 224;
                    break;
                case 167:
                    decodeStride = 212;
                    break;
                case 168:
                    decodeStride = 92;
                    break;
                case 169:
                    decodeStride = 171;
                    break;
                case 170:
                    decodeStride = 191;
                    break;
                case 171:
                    decodeStride = 146;
                    break;
                case 172:
                    decodeStride = 113;
                    break;
                case 173:
                    decodeStride = 124;
                    break;
                case 174:
                    decodeStride = 219;
                    break;
                case 175:
                    decodeStride = 123;
                    break;
                case 176:
                    decodeStride = 236;
                    break;
                case 177:
                    decodeStride = 88;
                    break;
                case 178:
                    decodeStride = 228;
                    break;
                case 179:
                    decodeStride = 242;
                    break;
                case 180:
                    decodeStride = 248;
                    break;
                case 181:
                    decodeStride = 49;
                    break;
                case 182:
                    decodeStride = 11;
                    break;
                case 183:
                    decodeStride = 75;
                    break;
                case 184:
                    decodeStride = 51;
                    break;
                case 185:
                    decodeStride = 104;
                    break;
                case 186:
                    decodeStride = 243;
                    break;
                case 187:
                    decodeStride = 13;
                    break;
                case 188:
                    decodeStride = 244;
                    break;
                case 189:
                    decodeStride = 218;
                    break;
                case 190:
                    decodeStride = 102;
                    break;
                case 191:
                    decodeStride = 165;
                    break;
                case 192:
                    decodeStride = 240;
                    break;
                case 193:
                    decodeStride = 160;
                    break;
                case 194:
                    decodeStride = 183;
                    break;
                case 195:
                    decodeStride = 87;
                    break;
                case 196:
                    decodeStride = 233;
                    break;
                case 197:
                    decodeStride = 55;
                    break;
                case 198:
                    decodeStride = 194;
                    break;
                case 199:
                    decodeStride = 103;
                    break;
                case 200:
                    decodeStride = 23;
                    break;
                case 201:
                    decodeStride = 32;
                    break;
                case 202:
                    decodeStride = 48;
                    break;
                case 203:
                    decodeStride = 148;
                    break;
                case 204:
                    decodeStride = 9;
                    break;
                case 205:
                    decodeStride = 127;
                    break;
                case 206:
                    decodeStride = 246;
                    break;
                case 207:
                    decodeStride = 203;
                    break;
                case 208:
                    decodeStride = 197;
                    break;
                case 209:
                    decodeStride = 211;
                    break;
                case 210:
                    decodeStride = 180;
                    break;
                case 211:
                    decodeStride = 52;
                    break;
                case 212:
                    decodeStride = 190;
                    break;
                case 213:
                    decodeStride = 161;
                    break;
                case 214:
                    decodeStride = 227;
                    break;
                case 215:
                    decodeStride = 131;
                    break;
                case 216:
                    decodeStride = 200;
                    break;
                case 217:
                    decodeStride = 8;
                    break;
                case 218:
                    decodeStride = 126;
                    break;
                case 219:
                    decodeStride = 220;
                    break;
                case 220:
                    decodeStride = 177;
                    break;
                case 221:
                    decodeStride = 254;
                    break;
                case 222:
                    decodeStride = 47;
                    break;
                case 223:
                    decodeStride = 205;
                    break;
                case 224:
                    decodeStride = 29;
                    break;
                case 225:
                    decodeStride = 3;
                    break;
                case 226:
                    decodeStride = 33;
                    break;
                case 227:
                    decodeStride = 91;
                    break;
                case 228:
                    decodeStride = 147;
                    break;
                case 229:
                    decodeStride = 136;
                    break;
                case 230:
                    decodeStride = 195;
                    break;
                case 231:
                    decodeStride = 105;
                    break;
                case 232:
                    decodeStride = 185;
                    break;
                case 233:
                    decodeStride = 249;
                    break;
                case 234:
                    decodeStride = 85;
                    break;
                case 235:
                    decodeStride = 189;
                    break;
                case 236:
                    decodeStride = 64;
                    break;
                case 237:
                    decodeStride = 28;
                    break;
                case 238:
                    decodeStride = 99;
                    break;
                case 239:
                    decodeStride = 78;
                    break;
                case 240:
                    decodeStride = 176;
                    break;
                case 241:
                    decodeStride = 1;
                    break;
                case 242:
                    decodeStride = 167;
                    break;
                case 243:
                    decodeStride = 42;
                    break;
                case 244:
                    decodeStride = 53;
                    break;
                case 245:
                    decodeStride = 201;
                    break;
                case 246:
                    decodeStride = 122;
                    break;
                case 247:
                    decodeStride = 225;
                    break;
                case 248:
                    decodeStride = 193;
                    break;
                case 249:
                    decodeStride = 25;
                    break;
                case 250:
                    decodeStride = 61;
                    break;
                case 251:
                    decodeStride = 130;
                    break;
                case 252:
                    decodeStride = 59;
                    break;
                case 253:
                    decodeStride = 170;
                    break;
                case 254:
                    decodeStride = 164;
                    break;
                default:
                    decodeStride = 255;
                    break;
            }
            // Two 8-bit starting keys come from the seed's low and high bytes, each minus the
            // stride modulo 256. For example, seed 0x1234 with stride 16 gives seedLo 0x24 and
            // seedHi 0x02. The 65535 mask means a negative seed behaves like its low 16 bits.
            int seedLo = ((seed & 255) - decodeStride) & 255;
            int seedHi = (((seed & 65535) >>> 8) - decodeStride) & 255;
            // Even positions are decoded with seedLo and odd ones with seedHi. After each
            // character its key becomes the decoded character XORed with the old key rotated right
            // by 3 within 8 bits, so every character depends on the ones before it and the loop
            // must run in order.
            for (int i = 0; i < data.length; i++) {
                if (i % 2 == 0) {
                    data[i] = (char) (data[i] ^ seedLo);
                    seedLo = ((data[i] ^ ((seedLo >>> 3) | (seedLo << 5))) & 255);
                } else {
                    data[i] = (char) (data[i] ^ seedHi);
                    seedHi = ((data[i] ^ ((seedHi >>> 3) | (seedHi << 5))) & 255);
                }
            }
            // Interning makes the string equal by identity to any other interned copy of the same
            // text.
            decodedCache[index] = new String(data).intern();
        }
        return decodedCache[index];
    }

    /** Splits a blob of length-prefixed chunks, XOR-decodes each chunk and stores it in the table. */
    private static int unpackStrings(String blob, int firstLength, int key, String[] table, int count) {
        // The blob holds chunks back to back. The first chunk's length comes from firstLength, and
        // each later chunk is preceded by one character giving its length. pos starts at -1
        // because the increment at the top of the loop steps over that length character, and on
        // the first pass it lands on 0. For example, with firstLength 3 the first chunk is at 0 to
        // 2, its successor's length is at 3 and that chunk starts at 4.
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] charAry = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            // The do-while touches index 0 before testing the length, so every chunk must be at
            // least one character long.
            do {
                int mask;
                // The mask repeats with period 7 and is XORed with key before being applied; for
                // example, position 8 has 8 % 7 = 1 and uses mask 121, the same as position 1.
                switch (i % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 162;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 248;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                charAry[i] = (char) (charAry[i] ^ (key ^ mask));
                i++;
            } while (i < charAry.length);
            // count is the next free slot; after the store it moves on by one, so the value
            // returned is the slot where a following call should start.
            table[count++] = new String(charAry).intern();
            pos += chunkLength;
            // The loop ends when the chunk just read reaches the end of the blob; otherwise the
            // character at pos gives the next chunk's length.
            if (pos >= blob.length()) {
                return count;
            }
            chunkLength = blob.charAt(pos);
        }
    }

    /** The page shown instead of withdrawing while the enrollment still waits for an approval. */
    static final class PendingApprovalView extends MessageView {
        PendingApprovalView(EnrollWithdrawal transaction) {
            super(null);
        }

        @Override
        protected String getTitle(ViewContext context) {
            return context.getBundle().getString(decodeString(-11831, -5519));
        }
    }

    /** The page shown when the enrollment to withdraw from is not found. */
    static final class CourseNotFoundView extends MessageView {
        CourseNotFoundView(EnrollWithdrawal transaction, CourseListOptions actionState) {
            super(null);
        }

        @Override
        protected String getTitle(ViewContext context) {
            // Uses the same table slot as the AJAX not-found answer, so both replies show the same
            // bundle text.
            return context.getBundle().getString(decodeString(-11839, 26422));
        }
    }

    /** The page shown once the withdrawal has run: its outcome, as the AJAX answer gives it. */
    static final class WithdrawalResultView extends MessageView {
        /**
         * The record whose outcome was already settled before this view was built; getTitle reads
         * that outcome at render time.
         */
        private final EnrollmentRecord record;

        WithdrawalResultView(EnrollWithdrawal transaction, EnrollmentRecord record, ResourceBundle rb, String reason, String customReason,
                TransactionContext txnContext, String but, ContextManager appContext, Connection c, CourseEnrollment course,
                StringBuilder pageBuffer, boolean bDoBroadCastMsgs, Module autoEnrollModule, boolean render) {
            super(null);
            this.record = record;
        }

        @Override
        protected String getTitle(ViewContext context) {
            // Mirrors the AJAX answer's grouping: the same four outcomes get the success text,
            // SYSTEM_ERROR its own text, and every other outcome the shared error text.
            switch (record.getOutcome()) {
                case SUCCESSFUL_SELF_ACTION:
                case SUCCESSFUL_SELF_ACTION_SOLE_MASTER:
                case SUCCESSFUL_SELF_COMPLETION:
                case SUCCESSFUL_ADMIN_ACTION:
                    return context.getBundle().getString(decodeString(-11827, 29385));
                case SYSTEM_ERROR:
                    return context.getBundle().getString(decodeString(-11826, 4513));
                default:
                    return context.getBundle().getString(decodeString(-11835, -17443));
            }
        }
    }
}
