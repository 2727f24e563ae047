/*
 * Mutable holder for one rating in a review: several texts, a reviewer, an optional weight and two
 * separate scores.
 */
package com.lorlator.appl.assessment;

public class ReviewRecord {
	private String key;
	private String label;
	private String comment;
	private String reason;
	private String remark;
	private String detail;
	private int score;
	/**
	 * Set only through setRawScore and read through getDisplayScore and isNoScore. It is
	 * independent of score, so setting one never changes the other. It defaults to 0, which counts
	 * as a real score until -999 is set.
	 */
	private int rawScore;
	/**
	 * Boxed, so it is null when no weight was set.
	 */
	private Float weight;
	private ReviewerEntry reviewer;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String c) {
		comment = c;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Maps the missing-score marker to 0, so displays and sums never see -999. Any other raw
	 * value, negatives included, is returned as is.
	 */
	public int getDisplayScore() {
		if (isNoScore()) {
			return 0;
		}
		return rawScore;
	}

	// -999 marks a missing score
	public boolean isNoScore() {
		return rawScore == -999;
	}

	public void setRawScore(int rawScore) {
		this.rawScore = rawScore;
	}

	public String getLabelText() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Float getWeight() {
		return weight;
	}

	public void setWeight(Float weight) {
		this.weight = weight;
	}

	public ReviewerEntry getReviewer() {
		return reviewer;
	}

	public void setReviewer(ReviewerEntry reviewer) {
		this.reviewer = reviewer;
	}
}
