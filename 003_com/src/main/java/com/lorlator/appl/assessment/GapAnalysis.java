/*
 * Sorts score summaries into a below-target list and an above-target list under a title and notes.
 */
package com.lorlator.appl.assessment;

import java.util.ArrayList;
import java.util.List;

public class GapAnalysis {

	private String title;
	private String notes;
	private List<ScoreSummary> aboveTarget =  new ArrayList<ScoreSummary>();
	private List<ScoreSummary> belowTarget =  new ArrayList<ScoreSummary>();
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String description) {
		this.notes = description;
	}
	public List<ScoreSummary> getAboveTarget() {
		return aboveTarget;
	}
	public void setAboveTarget(List<ScoreSummary> aboveTarget) {
		this.aboveTarget = aboveTarget;
	}
	public List<ScoreSummary> getBelowTarget() {
		return belowTarget;
	}
	public void setBelowTarget(List<ScoreSummary> belowTarget) {
		this.belowTarget = belowTarget;
	}
	/**
	 * With target set, the gap is the primary score minus the target; otherwise it is the
	 * summary's deviation. A negative gap goes below, and zero or more goes above. Example:
	 * primary 3.5 against target 4 gives -0.5, so below; 4 against 4 gives 0, so above.
	 */
	public void addRating(ScoreSummary sc, boolean target) {
		float gap = target ? sc.getPrimaryScore()-sc.getTarget() : sc.getDeviation(); 
		if(gap < 0) {
			belowTarget.add(sc);
		} else {
			aboveTarget.add(sc);
		}
	}
}
