package com.lorlator.tx.comp.jobprofile;

/**
 * The job profile browser's catalogs: the catalog that new job profiles go to.
 */
public final class JobProfileBrowser {

	/** The id of the catalog of new job profiles, open to everyone who may browse job profiles. */
	public static final Integer NEW_CATALOG_ID = Integer.valueOf(0);

	/** The id that stands for all job profile catalogs together. */
	public static final Integer ALL_JOB_PROFILES = Integer.valueOf(-1);

	/**
	 * Holds only constants and is never instantiated.
	 */
	private JobProfileBrowser() {
	}
}
