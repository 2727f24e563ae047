package com.lorlator.custom.porsche.tx.manager;

import com.lorlator.transaction.TransactionContext;

/**
 * One request on the participants of the certification program: the operation it asks for and
 * the participants it names.
 */
public class PorscheZPTManageParticipantsContext {

	/** The request parameter that names the operation. */
	public static final String ACTION_PARAMETER = "action";

	/** The request parameter, one value a participant, that names the participants acted on. */
	public static final String USER_PARAMETER = "userId";

	private final TransactionContext context;

	public PorscheZPTManageParticipantsContext(TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	/** The operation the request names, else the given one. */
	public String getAction(String defaultAction) {
		// The value is not trimmed here, unlike
		// PorscheZPTCertificationHistoryContext.getParameter.
		return context.getStringParameter(ACTION_PARAMETER, defaultAction);
	}

	/** The same as {@link #getAction(String)}. */
	public String getParameter(String defaultAction) {
		// Gives the same result as getAction, for callers that ask under this name.
		return getAction(defaultAction);
	}

	/** The participants the request names. */
	public String[] getUserIds() {
		// One value per participant, read as UTF-8.
		return context.getUtf8ParameterValues(USER_PARAMETER);
	}
}
