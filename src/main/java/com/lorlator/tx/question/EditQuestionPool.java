package com.lorlator.tx.question;

import com.lorlator.view.ViewContext;

/**
 * What the question pool editor shares with the question transactions: the page contexts it has
 * open (none; the array is there, empty).
 */
public final class EditQuestionPool {

	/**
	 * One empty array is shared; having zero length, it can't be changed by any caller.
	 */
	private static final ViewContext[] PAGE_CONTEXTS = new ViewContext[0];

	private EditQuestionPool() {
	}

	public static ViewContext[] pageContexts() {
		return PAGE_CONTEXTS;
	}

	/** The name the question pool editor's transaction is called by (transactions go by their class's simple name). */
	public static final String TRANSACTION_NAME = "EditQuestionPool";

	/** Whether a pool under the parent pool already has the title (in any case). */
	public static boolean isNameTaken(final java.sql.Connection connection, final String title, final int parentId) {
		// The titles are compared in lower case on both sides, and only among the pools directly
		// under the parent.
		try (java.sql.PreparedStatement ps = connection.prepareStatement(
				"SELECT 1 FROM question_pools WHERE parent_id = ? AND LOWER(title) = LOWER(?)")) {
			ps.setInt(1, parentId);
			ps.setString(2, title);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				// Any row found means the title is taken.
				return rs.next();
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
