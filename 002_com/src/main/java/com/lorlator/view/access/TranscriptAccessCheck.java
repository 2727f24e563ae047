/*
 * Computes a set of access flags for the current assignment's user from a transaction context,
 * then answers view access questions by passing those flags to AccessRules. initialize must run
 * first, because both check methods return false until it has. The flags start out true and are
 * only recomputed when the settings' access option is enabled, so a disabled option leaves every
 * flag permissive. A static integer state, set to 114 when the class loads, is what getStatusCode
 * reads.
 */
package com.lorlator.view.access;

import java.util.List;

import com.lorlator.appl.course.SubmissionRules;
import com.lorlator.appl.transcript.TranscriptLoader;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.dao.assignment.AssignmentQuery;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.training.transcript.ListTran;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Range;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.page.AccessRules;
import com.lorlator.view.ViewContext;

public final class TranscriptAccessCheck {

    /**
     * Gates both check methods: set only at the end of initialize, so a failure partway through
     * leaves access denied.
     */
    private boolean initialized = false;
    /**
     * The five flags below default to true and keep that value whenever initialize skips the
     * access-option branch.
     */
    private boolean hasSubmissions = true;
    private boolean canRelease = true;
    private boolean canEdit = true;
    private boolean finalized = true;
    private boolean hasRecords = true;
    private static int state;

	private final static String parameterName;

    static {
        setState(114);
        parameterName = decode("");
    }

    // Reverses the XOR encoding applied to string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        // The key cycles through seven values by index, so index 8 uses the same key as index 1;
        // each char is XORed with 235 ^ key.
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 171;
                    break;
                case 1:
                    key = 143;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 113;
                    break;
                case 4:
                    key = 15;
                    break;
                case 5:
                    key = 42;
                    break;
                default:
                    key = 170;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (235 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public void initialize(TransactionContext context) {
        MessageBundle bundle = context.getBundle();
        ContextSettings settings = context.getContextManager().getSettings();
        UserAssignment user = UserAssignment.load(context.getContextManager(), context.getConnection(), context.assignmentOrNull().getId(), true);
        String course = settings.getCourseOptions();
        if (settings.getAccessOption().isEnabled()) {
            final List l = user.getAttemptTracker().findAttempts(context.getContextManager(), context.getUserSession().getUser(), context.getConnection(), false);
            // True when the tracker finds at least one attempt for the session user.
            this.hasSubmissions = l.size() > 0;
            this.canRelease = user.getEditRule(context.getContextManager(), course).allows(context.getConnection(), bundle);
            this.canEdit = SubmissionRules.canSubmit(context.assignmentOrNull(), context.getContextManager(), course, context.getConnection(), bundle);
            if (!user.isClosed())
                user.setClosed(ListTran.loadTranscripts(context.getConnection(), new TranscriptLoader(context.getContextManager(), false, user.getId()), !context.getUserSession().getPreferences().isUseTab() ||!settings.useTabSetting.isEnabled()));
            this.finalized = user.isClosed();
            // A null Range is passed, and only whether the result array is empty matters.
            this.hasRecords = (new AssignmentQuery(context.getConnection(), context.getContextManager()).find(user.getId(), (Range) null)).length != 0;
        }
        this.initialized = true;
    }

    public boolean canAccess(ViewContext t, String action) {
        if (this.initialized) return AccessRules.isAllowed(t, action, this.hasSubmissions, this.canRelease, this.canEdit, this.finalized, this.hasRecords);
        else return false;
    }

    @Deprecated
    public boolean canAccessByParameter(ViewContext t, String action) {
        // Unlike canAccess, this takes an extra flag parsed from a request parameter matched
        // case-insensitively, and passes no canEdit or hasRecords.
        if (this.initialized) return AccessRules.isAllowedByFlag(t, action, BooleanStrings.parse(t.getStringParameterIgnoreCase(parameterName)), this.hasSubmissions, this.canRelease, this.finalized);
        else return false;
    }



    public static void setState(int state) {
		TranscriptAccessCheck.state = state;
    }

    public static int getState() {
        return state;
    }
	
	    public static int getStatusCode() {
        // With the 114 set at class load this returns 0; only after setState(0) does it return 19.
        if (getState() == 0) return 19;
        return 0;
    }

}
