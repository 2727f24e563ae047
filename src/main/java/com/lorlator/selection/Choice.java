package com.lorlator.selection;

/**
 * One option of a selection (a rating scale step, a template section...): its key, its label and
 * the score it counts for.
 */
public class Choice {

	private final String key;
	private final String label;
	private final double score;

	public Choice(String key, String label, double score) {
		this.key = key;
		this.label = label;
		this.score = score;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public double getScore() {
		return score;
	}

	/** The value the choice stands for where it is taken by default: its key. */
	public String getDefaultValue() {
		// The default value is the key, not the label or the score. Two choices with the same key
		// give the same default value.
		return key;
	}
}
