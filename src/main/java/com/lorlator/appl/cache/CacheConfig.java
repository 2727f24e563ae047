package com.lorlator.appl.cache;

import java.util.Locale;

/**
 * The application caches, the regions of the shared cache; the keys of each start with its own prefix.
 */
public enum CacheConfig {
	API_MODULE,
	ASSIGNMENT_IDENTIFIER,
	ASSIGNMENT_REF_CODE,
	LEARNING_OBJECT,
	LEARNING_PATH,
	OBJECT_PERMISSIONS_DESCRIPTOR_QP,
	PERSON_TRANSCRIPT,
	PROGRAM_SESSION_BASIC_INFO,
	PROGRESS_STATUS,
	RECENT_COMPETENCY_AWARD,
	REVISION,
	TRANSCRIPT,
	USER,
	USER_META_ID,
	USER_NAME,
	VISIBLE_ORG_ROOTS;

	/** The prefix of the cache's keys: its name in lower case and a colon. */
	public String getPrefix() {
		// Locale.ROOT keeps the case change the same in every default locale. Example: USER_NAME
		// gives "user_name:".
		return name().toLowerCase(Locale.ROOT) + ":";
	}
}
