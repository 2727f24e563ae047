package com.lorlator.appl.appraisal;

/**
 * A response offered to a question of an appraisal form: its id (null until saved), the id of its
 * question, its text, its place among the question's responses and the rating it stands for.
 */
public class Response {

	private final String id;
	private final String questionId;
	private final String text;
	private final int order;
	private final double rating;

	public Response(String id, String questionId, String text, int order, double rating) {
		this.id = id;
		this.questionId = questionId;
		this.text = text;
		this.order = order;
		this.rating = rating;
	}

	public String getId() {
		return id;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getText() {
		return text;
	}

	public int getOrder() {
		return order;
	}

	public double getRating() {
		return rating;
	}
}
