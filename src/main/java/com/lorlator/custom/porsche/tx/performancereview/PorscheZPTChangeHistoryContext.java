package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.transaction.TransactionContext;

/**
 * One request for the history of the changes made to a participant's certifications: the
 * participant the request names, else the signed-in user.
 */
public class PorscheZPTChangeHistoryContext {

	/** The request parameter that names the participant whose changes are listed. */
	public static final String USER_PARAMETER = "userId";

	private final TransactionContext context;

	public PorscheZPTChangeHistoryContext(TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	public String getUserId() {
		// The parameter is trimmed before the test, so one that is missing, empty or only spaces
		// falls back to the signed-in user.
		String userId = context.getStringParameter(USER_PARAMETER, "").trim();
		return userId.isEmpty() ? context.getUserSession().getUserId() : userId;
	}
}
