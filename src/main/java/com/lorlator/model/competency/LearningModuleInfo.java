package com.lorlator.model.competency;

/**
 * A learning module of a competency as a user's competency list shows it: its id and title, and
 * whether the user's completion of it is within its grace period, expiring, or in its renewal
 * period.
 */
public class LearningModuleInfo {

	public final String learningId;
	public final String title;
	public final boolean withinGracePeriod;
	public final boolean expiring;
	public final boolean inRenewalPeriod;

	/**
	 * The three flags are set independently; nothing keeps them from all being true.
	 */
	public LearningModuleInfo(String learningId, String title, boolean withinGracePeriod, boolean expiring, boolean inRenewalPeriod) {
		this.learningId = learningId;
		this.title = title;
		this.withinGracePeriod = withinGracePeriod;
		this.expiring = expiring;
		this.inRenewalPeriod = inRenewalPeriod;
	}
}
