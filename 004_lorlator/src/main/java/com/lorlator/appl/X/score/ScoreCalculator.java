/*
 * Turns an item's answers into numbers: a plain average, a weighted average and a
 * percentage-weighted sum. Text answers are scored through a FieldValue scale, and Choice parts
 * through their own score.
 */
package com.lorlator.appl.X.score;

import com.lorlator.appl.appraisal.FieldValue;
import com.lorlator.selection.Choice;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.util.List;

public class ScoreCalculator {

	/**
	 * Null entries are dropped from the count, and while the guard is set they are also skipped in
	 * the sum. Example: ["a", null, "b"] divides by 2. Returns null when nothing is left.
	 */
	public final Float average(List<String> values, FieldValue scale) {
		int count = values.size();
		float sum = 0;
		ViewContext[] guard = Gradebook.getGuard();
		for (String value : values) {
			if (value == null) {
				--count;
				if (guard != null) continue;
			}
			sum = sum + scale.scoreOf(value);
			if (guard == null) break;
		}
		if (count == 0) {
			return null;
		}
		return Float.valueOf(sum / count);
	}

	/**
	 * Divides the weighted score sum by the weight sum, ignoring parts of other types. Example:
	 * weights 2 and 1 on scores 4 and 1 give 9 / 3 = 3.0. A text part with no scale makes the
	 * whole result null, as does a zero weight sum.
	 */
	public final Float weightedAverage(List<Pair<Float, Object>> values, FieldValue scale) {
		float sumweights = 0;
		float sum = 0;
		ViewContext[] guard = Gradebook.getGuard();
		for (Pair<Float, Object> entry : values) {
			Float weight;
			block2: {
				if (entry.second instanceof String) {
					String value;
					if (scale == null) {
						return null;
					}
					value = (String)entry.second;
					weight = entry.first;
					sum = sum + scale.scoreOf(value) * weight.floatValue();
					sumweights += weight.floatValue();
					if (guard != null) break block2;
				}
				if (entry.second instanceof Choice) {
					Choice choice = (Choice)entry.second;
					weight = entry.first;
					sum = (float)(sum + choice.getScore() * weight.floatValue());
					sumweights += weight.floatValue();
				}
			}
			if (guard == null) break;
		}
		if (sumweights == 0) {
			return null;
		}
		return Float.valueOf(sum / sumweights);
	}

	/**
	 * Reads each weight as a percentage and does not normalise the result. Example: (50, score 4)
	 * and (50, score 2) give 2.0 + 1.0 = 3.0.
	 */
	public static float weightedSum(List<Pair<Float, Object>> values, FieldValue scale) {
		float sum = 0;
		ViewContext[] guard = Gradebook.getGuard();
		for (Pair<Float, Object> value : values) {
			block2: {
				if (value.second instanceof String) {
					String selectionKey = (String)value.second;
					sum = sum + scale.scoreOf(selectionKey) * (value.first.floatValue() / 100);
					if (guard != null) break block2;
				}
				if (value.second instanceof Choice) {
					Choice selection = (Choice)value.second;
					sum = (float)(sum + selection.getScore() * (value.first.floatValue() / 100));
				}
			}
			if (guard == null) break;
		}
		return sum;
	}
}
