/*
 * Holds one question_owners row: the row id, the question id and the ids of the owner, creator and
 * approver. All are set once in the constructor and only read back.
 */
package com.lorlator.dao.binders;

/**
 * Who owns, created and approved a question (table question_owners).
 */
public class QuestionDetail {

	private final String id;
	private final String questionId;
	private final String ownerId;
	private final String creatorId;
	private final String approverId;

	/**
	 * The arguments follow the column order of the SELECT in QuestionDetailDao.load.
	 */
	public QuestionDetail(String id, String questionId, String ownerId, String creatorId, String approverId) {
		this.id = id;
		this.questionId = questionId;
		this.ownerId = ownerId;
		this.creatorId = creatorId;
		this.approverId = approverId;
	}

	public String getId() {
		return id;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public String getApproverId() {
		return approverId;
	}
}
