/*
 * Looks up a score in an ordered list of bands and finds the highest score bound among them.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.util.BooleanStrings;

import java.util.List;

public class ScoreBands {
	
	final private List<PendingRecord> bands;
	
	public ScoreBands(List<PendingRecord> scorebands) {
		this.bands=scorebands;
	}

	/**
	 * Returns the first band in list order that contains the score, or null; the score must not be
	 * null.
	 */
	final PendingRecord findBand(Float score) {
		for (PendingRecord sb: bands) {
			if (sb.contains(score.floatValue())) return sb;
		}
		return null;
	}

	public boolean isEmpty() {
		return bands==null||bands.isEmpty();
	}

	public List<PendingRecord> getBands() {
		return bands;
	}

	/**
	 * Starts at 0, so an empty list or all-negative bounds give 0.
	 */
	public int maxBandValue() {
		int max=0;
		for (PendingRecord band: bands) {
			int lowscore=BooleanStrings.toInt(band.getLowScore());
			if (lowscore>max) max=lowscore;
			int topscore=BooleanStrings.toInt(band.getTopScore());
			if (topscore>max) max=topscore;
		}
		return max;
	}

}
