package com.lorlator.appl.appraisal;

/**
 * A question of a section of an appraisal form: its id, the key of the section it belongs to, its
 * text, its place in the section, its type, and whether it was added on the form rather than
 * configured.
 */
public class Question {

	private final String id;
	private final String pageKey;
	private final String text;
	private final int order;
	private final QuestionType type;
	private final boolean dynamic;

	public Question(String id, String pageKey, String text, int order, QuestionType type, boolean dynamic) {
		this.id = id;
		this.pageKey = pageKey;
		this.text = text;
		this.order = order;
		this.type = type;
		this.dynamic = dynamic;
	}

	public String getId() {
		return id;
	}

	public String getPageKey() {
		return pageKey;
	}

	public String getText() {
		return text;
	}

	public int getOrder() {
		return order;
	}

	public QuestionType getType() {
		return type;
	}

	public boolean isDynamic() {
		return dynamic;
	}
}
