package com.lorlator.tx.comp.editor;

/**
 * The kinds of group the competency editor lists its entries under: groups of job profiles and
 * groups of competencies.
 */
enum GroupType {
	JOB_PROFILE_GROUP,
	COMPETENCY_GROUP;

	private static String[] flags;

	/**
	 * Returns the shared array itself, so a caller changing it changes it for every caller.
	 */
	static String[] getFlags() {
		return flags;
	}
}
