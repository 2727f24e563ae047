package com.lorlator.appl.appraisal;

import com.lorlator.selection.Choice;

import java.util.List;

/**
 * A rating scale or field of an appraisal form: the options a rating is picked from, each worth a
 * score.
 */
public class FieldValue {

	private final List<Choice> options;

	public FieldValue(List<Choice> options) {
		this.options = options;
	}

	/**
	 * The score of a rating given as text: the score of the option with that key, else the number
	 * the text holds, else 0.
	 */
	public float scoreOf(String text) {
		// Same order as FieldSpec.score: a matching key wins over the number the text holds.
		for (Choice option : options) {
			if (option.getKey().equals(text)) {
				// The option's score is cast to float.
				return (float) option.getScore();
			}
		}
		try {
			return Float.parseFloat(text.trim());
		} catch (NumberFormatException e) {
			return 0F;
		}
	}

	/**
	 * The highest score an option of the scale is worth, 0 for a scale without options.
	 */
	public float getMaxScore() {
		// Starting at 0, a scale whose scores are all negative still reports 0.
		float max = 0F;
		for (Choice option : options) {
			max = Math.max(max, (float) option.getScore());
		}
		return max;
	}
}
