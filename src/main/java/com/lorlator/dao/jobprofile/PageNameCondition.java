package com.lorlator.dao.jobprofile;

import com.lorlator.config.Condition;

import java.util.Collection;

/**
 * Restricts pages to a name filter and to the given job profiles (null: any job profile).
 */
public class PageNameCondition implements Condition {

	private final Collection<Integer> jobProfiles;
	private final String filter;

	/**
	 * The collection is held as passed, not copied; null leaves the job profile unrestricted.
	 */
	public PageNameCondition(Collection<Integer> jobProfiles, String filter) {
		this.jobProfiles = jobProfiles;
		this.filter = filter;
	}
}
