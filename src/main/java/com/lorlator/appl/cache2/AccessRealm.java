package com.lorlator.appl.cache2;

import java.util.Locale;

/**
 * The regions of the shared cache. Each region keeps its keys apart from the others' by a prefix.
 */
public enum AccessRealm {
	USER,
	USER_NAME,
	USER_META_ID,
	ASSIGNMENT_IDENTIFIER,
	ASSIGNMENT_REF_CODE,
	LEARNING_OBJECT,
	LEARNING_PATH,
	TRANSCRIPT,
	PERSON_TRANSCRIPT,
	PROGRESS_STATUS,
	RECENT_COMPETENCY_AWARD,
	VISIBLE_ORG_ROOTS,
	API_MODULE;

	private final String prefix = name().toLowerCase(Locale.ROOT) + ":";

	/**
	 * The prefix of this region's keys.
	 */
	public String getPrefix() {
		return prefix;
	}
}
