/*
 * Copies the scaled, raw, min and max values of a parsed score into the SDK's Score.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.lorlator.appl.tincan.json.TincanJsonScore;

import gov.adlnet.xapi.model.Score;

class ScoreFunction extends ConverterFunction<TincanJsonScore,Score> {

	final StatementConverters owner16;

	ScoreFunction(StatementConverters owner) {
		super(owner);
		owner16 = owner;
	}

	@Override
	public Score convert(TincanJsonScore jsonScore) {
		if (jsonScore == null) {
			return null;
		}
		// Only the values the statement gives are set.
		Score score = new Score();
		// Each check keeps an absent value from reaching its setter, so a score given only raw 8
		// gets raw 8 and its other fields keep the Score's defaults.
		if (jsonScore.getScaled() != null) {
			score.setScaled(jsonScore.getScaled());
		}
		if (jsonScore.getRaw() != null) {
			score.setRaw(jsonScore.getRaw());
		}
		if (jsonScore.getMin() != null) {
			score.setMin(jsonScore.getMin());
		}
		if (jsonScore.getMax() != null) {
			score.setMax(jsonScore.getMax());
		}
		return score;
	}

}
