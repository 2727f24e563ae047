package com.lorlator.appl.appraisal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs one appraisal for the user at work on it: whose appraisal it is, whether the user reviews it
 * (rather than fills it in as the appraisee), and the changes made in it so far.
 */
public class AppraisalController {

	private final String appraiseeId;
	private final boolean reviewMode;
	/**
	 * Kept in the order added. getChanges returns a read-only view of this list, so it also shows
	 * later additions.
	 */
	private final List<ReviewChange> changes = new ArrayList<>();

	public AppraisalController(String appraiseeId, boolean reviewMode) {
		this.appraiseeId = appraiseeId;
		this.reviewMode = reviewMode;
	}

	public String getAppraiseeId() {
		return appraiseeId;
	}

	public boolean isReviewMode() {
		return reviewMode;
	}

	/** Records a change made in the review. */
	public void addChange(ReviewChange change) {
		// Duplicates are kept.
		changes.add(change);
	}

	public List<ReviewChange> getChanges() {
		return Collections.unmodifiableList(changes);
	}
}
