package com.lorlator.portal.request;

import com.lorlator.transaction.TransactionContext;

/**
 * Asks for an appraisal of a user; no user means the asking user's own.
 */
public class AssignmentRequest extends Target2 {

	private String userId;
	private String appraisalId;

	@Override
	public void bind(TransactionContext context) {
		// Both fields are replaced on each bind. A missing userId means the asking user's own, as
		// RequestValidator.validate treats null or empty.
		userId = parameter(context, "userId");
		appraisalId = parameter(context, "appraisalId");
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppraisalId() {
		return appraisalId;
	}

	public void setAppraisalId(String appraisalId) {
		this.appraisalId = appraisalId;
	}
}
