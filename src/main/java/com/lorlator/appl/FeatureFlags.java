package com.lorlator.appl;

import com.lorlator.util.BooleanStrings;

/**
 * Reads whether a feature is switched on from the value of its setting.
 */
public final class FeatureFlags {

	private FeatureFlags() {
	}

	/** Whether the setting's value switches the feature on ("Y", "true" and the like); blank or unset is off. */
	public static boolean isEnabled(String setting) {
		// The value is trimmed before parsing, so " Y " counts as on; null is off without parsing.
		return setting != null && BooleanStrings.parse(setting.trim());
	}
}
