package com.lorlator.dao.binders;

import java.util.EnumMap;
import java.util.Map;

/**
 * A question of a question pool as its editor submits it: the value of each field, the answer
 * slots, the event and processor settings, and who created, approved and owns it.
 */
public class Question {

	private String id;
	private String questionId;
	private String creator;
	private String approver;
	private String ownerId;
	private String creatorId;
	private String approverId;
	/**
	 * The EnumMap keeps one value per field, and setting a field again replaces it. A null may be
	 * stored and then reads as "".
	 */
	private final Map<QuestionColumn, String> values = new EnumMap<>(QuestionColumn.class);
	/**
	 * The slots and both settings groups are created once and returned as they are, so callers
	 * fill them in place.
	 */
	private final AnswerSlots answerSlots = new AnswerSlots();
	private final Settings event = new Settings();
	private final Settings processor = new Settings();

	/**
	 * The owner, creator and approver ids are not set here; they stay null until their setters
	 * run.
	 */
	public Question(final String id, final String questionId, final String creator, final String approver) {
		this.id = id;
		this.questionId = questionId;
		this.creator = creator;
		this.approver = approver;
	}

	public String getId() {
		return id;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getCreator() {
		return creator;
	}

	public String getApprover() {
		return approver;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(final String ownerId) {
		this.ownerId = ownerId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(final String creatorId) {
		this.creatorId = creatorId;
	}

	public String getApproverId() {
		return approverId;
	}

	public void setApproverId(final String approverId) {
		this.approverId = approverId;
	}

	/** The value of a field; "" if it is not set. */
	public String getValue(final QuestionColumn column) {
		final String value = values.get(column);
		// Never null: an unset field and a field set to null both read as the empty string.
		return value != null ? value : "";
	}

	public void setValue(final QuestionColumn column, final String value) {
		values.put(column, value);
	}

	/** Sets the text of the question itself. */
	public void setValue(final String value) {
		setValue(QuestionColumn.QUESTION, value);
	}

	/** A question is valid once it has an id and a text. */
	public boolean isValid() {
		// Whitespace-only text counts as present here, because the value is not trimmed.
		return id != null && !getValue(QuestionColumn.QUESTION).isEmpty();
	}

	public AnswerSlots getAnswerSlots() {
		return answerSlots;
	}

	/** The settings of the event the question raises when answered. */
	public Settings getEvent() {
		return event;
	}

	/** The settings of the processor that scores the answer. */
	public Settings getProcessor() {
		return processor;
	}

	/** Up to four values of one group of settings. */
	public static class Settings {
		private String firstValue;
		private String secondValue;
		private String thirdValue;
		private String fourthValue;

		public String getFirstValue() {
			return firstValue;
		}

		public void setFirstValue(final String firstValue) {
			this.firstValue = firstValue;
		}

		public String getSecondValue() {
			return secondValue;
		}

		public void setSecondValue(final String secondValue) {
			this.secondValue = secondValue;
		}

		public String getThirdValue() {
			return thirdValue;
		}

		public void setThirdValue(final String thirdValue) {
			this.thirdValue = thirdValue;
		}

		public String getFourthValue() {
			return fourthValue;
		}

		public void setFourthValue(final String fourthValue) {
			this.fourthValue = fourthValue;
		}
	}

	/** The media file shown with the question; null where it has none. */
	private com.lorlator.appl.advert.Media media;

	public com.lorlator.appl.advert.Media getMedia() {
		return media;
	}

	public void setMedia(final com.lorlator.appl.advert.Media media) {
		this.media = media;
	}
}
