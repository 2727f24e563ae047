package com.lorlator.core.index;

import org.apache.commons.lang3.StringUtils;

/**
 * The resource keys the index documents name their language bundles by.
 */
public final class ResourceKeys {

	private ResourceKeys() {
	}

	/** The key without the namespace before its last dot ("lang.en_US" gives "en_US"); null stays null. */
	public static String bareKey(final String resourceKey) {
		// The leading dot makes a key with no dot come back whole: "en_US" gives "en_US".
		return resourceKey == null ? null : StringUtils.substringAfterLast("." + resourceKey, ".");
	}
}
