/*
 * Sorts score summaries into a below list and an above list by the sign of a score. Each classify
 * call appends to one list, or to both lists for a negative score while the shared
 * AssessmentRecord guard is set.
 */
package com.lorlator.appl.assessment2;

import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;

public class RatingGroups {
	private String name;
	private String label;
	private List<ScoreSummary> above = new ArrayList();
	private List<ScoreSummary> below = new ArrayList();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<ScoreSummary> getAbove() {
		return above;
	}

	public void setAbove(List<ScoreSummary> above) {
		this.above = above;
	}

	public List<ScoreSummary> getBelow() {
		return below;
	}

	public void setBelow(List<ScoreSummary> below) {
		this.below = below;
	}

	/**
	 * Score is primaryRating minus baseline when usePrimaryRating is true, else deviation. For
	 * example, 2.5 against baseline 3.0 gives -0.5 and goes to below, while 0.0 goes to above.
	 * With the guard set, a negative score is added to below and to above.
	 */
	public void classify(ScoreSummary scoreSummary, boolean usePrimaryRating) {
		ViewContext[] guardItems = AssessmentRecord.getGuardItems();
		float score = usePrimaryRating ? scoreSummary.getPrimaryRating() - scoreSummary.getBaseline() : scoreSummary.getDeviation();
		if (score < 0.0F) {
			below.add(scoreSummary);
			if (guardItems == null) {
				return;
			}
		}

		above.add(scoreSummary);
	}
}
