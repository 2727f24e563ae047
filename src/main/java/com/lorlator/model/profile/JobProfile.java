package com.lorlator.model.profile;

/**
 * A job profile as the progress reports weigh it: how many of its competencies a holder needs,
 * and whether all of them are needed.
 */
public class JobProfile {

	private final String id;
	/**
	 * Both are held as given; nothing ties requiredCount to allRequired.
	 */
	public final int requiredCount;
	public final boolean allRequired;

	public JobProfile(String id, int requiredCount, boolean allRequired) {
		this.id = id;
		this.requiredCount = requiredCount;
		this.allRequired = allRequired;
	}

	public String getId() {
		return id;
	}
}
