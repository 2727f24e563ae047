package com.lorlator.appl.localization;

import java.util.Map;

/**
 * The languages of the system as kept in the cache.
 */
public interface LanguageCache {

	/** The display names of the languages, by their number. */
	Map<Integer, String> getLanguageNames();
}
