package com.lorlator.appl.assessment;

/**
 * An item of a score group as an attempt scored it: its title, the link to it, its score and the score there is.
 */
public class QuizItem {

	private final String title;
	public final String link;
	public final double score;
	public final double maxScore;

	/**
	 * Values are kept as given: nothing checks that score lies between zero and maxScore, or that
	 * title is non-null.
	 */
	public QuizItem(final String title, final String link, final double score, final double maxScore) {
		this.title = title;
		this.link = link;
		this.score = score;
		this.maxScore = maxScore;
	}

	public String getTitle() {
		return title;
	}
}
