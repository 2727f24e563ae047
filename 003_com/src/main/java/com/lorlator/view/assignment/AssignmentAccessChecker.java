package com.lorlator.view.assignment;

import com.lorlator.appl.course.SubmissionRules;
import com.lorlator.appl.transcript.TranscriptLoader;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.dao.assignment.AssignmentQuery;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.training.transcript.ListTran;
import com.lorlator.util.Values;
import com.lorlator.util.Range;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;

import java.util.Locale;

/**
 * Assists in determining if a page can be accessed by the current user.
 *
 */
public final class AssignmentAccessChecker {
    private boolean initialized = false;
    private boolean hasAttempts = true; // assume true if not initialized.
    private boolean canEdit = true;
    private boolean canSubmit = true;
    private boolean isClosed = true;
    private boolean hasAttachments = true;

    public void prepareAccess(TransactionContext tc) {
        MessageBundle bundle = tc.getBundle();
        ContextSettings mgr = tc.getContextManager().getSystemSettings();
        String courseOptions = mgr.getCourseOptions();

        if (mgr.assignmentSetting.isEnabled()) {
            UserAssignment assignment = UserAssignment.load(tc.getContextManager(), tc.getConnection(), tc.assignmentOrNull().getId(), true);
            hasAttempts = assignment.getAttemptTracker().findAttempts(tc.getContextManager(), tc.getUserSession().getUser(), tc.getConnection(), false).size() > 0;
            canEdit = assignment.getEditRule(tc.getContextManager(), courseOptions).allows(tc.getConnection(), bundle);
            canSubmit = SubmissionRules.canSubmit(tc.assignmentOrNull(), tc.getContextManager(), courseOptions, tc.getConnection(), bundle);
            if (!assignment.isClosed()) {
                assignment.setClosed(
                        ListTran.loadTranscripts(tc.getConnection(),
                                new TranscriptLoader(tc.getContextManager(), false, assignment.getId()),
                                !tc.getUserSession().getPreferences().isUseTab() || !mgr.useTabSetting.isEnabled()));
            }
            isClosed = assignment.isClosed();
            hasAttachments = new AssignmentQuery(tc.getConnection(), tc.getContextManager()).find(assignment.getId(), (Range) null).length != 0;
        }

        initialized = true;
    }

    public boolean canAccess(ViewContext vc, String eventAction) {
        if (initialized) {
            return checkAccess(vc, eventAction, hasAttempts, canEdit, canSubmit, isClosed, hasAttachments);
        } else {
            return false;
        }
    }

    @Deprecated
    public boolean canAccessLegacy(ViewContext vc, String eventAction) {
        if (initialized) {
            return checkAccessLegacy(vc, eventAction,
                    Values.isEmpty(vc.getStringParameterIgnoreCase(parameterName)), hasAttempts, canEdit, isClosed);
        } else {
            return false;
        }
    }

    /**
     * The access decision on a tab of the assignment: a tab on attempts needs attempts, one that
     * edits the edit right on an open assignment, one that submits the submit right on an open
     * assignment, one on attachments needs attachments; any other tab is open to the signed-in user.
     */
    private static boolean checkAccess(ViewContext vc, String eventAction, boolean hasAttempts, boolean canEdit,
            boolean canSubmit, boolean isClosed, boolean hasAttachments) {
        if (vc.getUserSession() == null || eventAction == null) {
            return false;
        }
        final String action = eventAction.toLowerCase(Locale.ROOT);
        if (action.contains("attach")) {
            return hasAttachments;
        }
        if (action.contains("submit")) {
            return canSubmit && !isClosed;
        }
        return checkAccessLegacy(vc, eventAction, true, hasAttempts, canEdit, isClosed);
    }

    /**
     * The access decision of the older pages, which know no submissions and attachments: an edit
     * opens only where the request does not carry the page's parameter.
     */
    private static boolean checkAccessLegacy(ViewContext vc, String eventAction, boolean noParameter,
            boolean hasAttempts, boolean canEdit, boolean isClosed) {
        if (vc.getUserSession() == null || eventAction == null) {
            return false;
        }
        final String action = eventAction.toLowerCase(Locale.ROOT);
        if (action.contains("attempt")) {
            return hasAttempts;
        }
        if (action.contains("edit")) {
            return noParameter && canEdit && !isClosed;
        }
        return true;
    }

    private static int[] keyData;

    private static final String parameterName;

    static {
        setKeyData(new int[2]);
        char[] bytes = "".toCharArray();
        // XOR-decode the stored parameter name with a fixed seed and a 7-entry key
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (char) (bytes[i] ^ (241 ^ (i % 7 == 0 ? 62 : i % 7 == 1 ? 25 : i % 7 == 2 ? 79 : i % 7 == 3 ? 45 : i % 7 == 4 ? 167 : i % 7 == 5 ? 232 : 35)));
        }
        parameterName = new String(bytes).intern();
    }

    public static void setKeyData(int[] ints) {
        keyData = ints;
    }

    public static int[] getKeyData() {
        return keyData;
    }

}
