/*
 * Builds ReportFlags for the user of one appraisal entry from the learning path that
 * LearningPathLoader loads. The constructor takes the page's view context, which must also be a
 * TransactionContext. buildLearningPath then reads the context manager, the connection, a yes/no
 * parameter and the current assignment from that context, and hands them to the loader and to a
 * new DatabaseAccess.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.learningpath.LearningPathLoader;
import com.lorlator.appl.learningpath.ReportFlags;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.DatabaseAccess;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

/**
 * Builds the learning path data for the user of an appraisal entry.
 */
public class LearningPathLauncher {

	private final TransactionContext connCtx;
	private final AppraisalEntry entry;

	/**
	 * Name of the yes/no parameter read in buildLearningPath, computed once at class load by the
	 * static block below.
	 */
	private static final String ynParameterKey;

	static {
		// the parameter name is stored XOR-encoded
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 103;
				break;
			case 1:
				mask = 80;
				break;
			case 2:
				mask = 63;
				break;
			case 3:
				mask = 68;
				break;
			case 4:
				mask = 96;
				break;
			case 5:
				mask = 163;
				break;
			default:
				mask = 147;
				break;
			}
			chars[index] = (char) (chars[index] ^ (14 ^ mask));
			index++;
		} while (index < chars.length);
		ynParameterKey = new String(chars).intern();
	}

	public LearningPathLauncher(ViewContext pageContext, AppraisalEntry entry) {
		// The cast throws ClassCastException when the given view context is not a
		// TransactionContext.
		this.connCtx = (TransactionContext) pageContext;
		this.entry = entry;
	}

	public ReportFlags buildLearningPath() {
		ContextManager contextManager = connCtx.getContextManager();
		Connection conn = connCtx.getConnection();
		boolean ynParameter = connCtx.getYnParameter(ynParameterKey);

		// Proceeds only when there is an entry and an assignment is found for its user. The path
		// is then loaded with the context's current assignment and the entry's user id, not with
		// the assignment looked up here.
		if (entry != null && UserAssignment.find(contextManager, conn, entry.getUserId()) != null) {
			return new ReportFlags(
					new DatabaseAccess(conn, connCtx.getContextManager()),
					LearningPathLoader.load(contextManager, conn, (UserAssignment) connCtx.assignment().get(),
							entry.getUserId(), ynParameter), ynParameter);
		}
		// null means either no entry or no assignment found for the entry's user.
		return null;
	}
}
