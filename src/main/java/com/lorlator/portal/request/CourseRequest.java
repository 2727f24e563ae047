package com.lorlator.portal.request;

import com.lorlator.transaction.TransactionContext;

/**
 * Asks for the description of one course (learning id) with its sessions.
 */
public class CourseRequest extends Target2 {

	private String learningId;

	@Override
	public void bind(TransactionContext context) {
		// Replaced on each bind; the setter lets callers fill it without a request.
		learningId = parameter(context, "learningId");
	}

	public String getLearningId() {
		return learningId;
	}

	public void setLearningId(String learningId) {
		this.learningId = learningId;
	}
}
