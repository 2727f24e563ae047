package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.transaction.TransactionContext;

/**
 * One request for the certification history of a participant of the certification program: the
 * action asked for and the participant whose history it is.
 */
public class PorscheZPTCertificationHistoryContext {

	/** The request parameter that names the action (a constant of ConditionTerm). */
	public static final String ACTION_PARAMETER = "action";
	/** The request parameter that names the participant whose history is reviewed. */
	public static final String USER_PARAMETER = "userId";

	private final TransactionContext context;

	public PorscheZPTCertificationHistoryContext(TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	/** The action the request asks for, or the given one where it names none. */
	public String getParameter(String defaultAction) {
		// Trimmed, so a blank or whitespace-only action falls back to the default.
		String action = context.getStringParameter(ACTION_PARAMETER, "").trim();
		return action.isEmpty() ? defaultAction : action;
	}

	/** The participant whose history is shown: the one the request names, else the signed-in user. */
	public String getUserId() {
		// A blank or whitespace-only value falls back to the signed-in user's id; any other value
		// is used as trimmed.
		String userId = context.getStringParameter(USER_PARAMETER, "").trim();
		return userId.isEmpty() ? context.getUserSession().getUserId() : userId;
	}
}
